/*
 * Looks up an app's generated resource ids by name through reflection, so code can find layouts,
 * ids, drawables, animations and styles without compiling against that app's resource class.
 * initialize loads the named class, binds each of its drawable, id, layout, anim and style nested
 * classes to a ResourceClass, and fails if any of them is absent. get then reads a static int
 * field by name. getInstance hands out one shared instance, and lookups need initialize to have
 * succeeded first, because the ResourceClass fields stay null until then.
 */
package com.telrifen.android.sdk.ui;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParserException;

public class WyxResource {
    public ResourceClass layout;
    public ResourceClass id;
    public ResourceClass drawable;
    public ResourceClass anim;
    public ResourceClass xml;
    public ResourceClass style;

    private Class mRClass = null;
    private String mAffcode;
    private String mChannelId;
    private String mVersion;
    private Activity mActivity;
    private static WyxResource mInstance = null;

    public class ResourceClass {
        private Class mResClass;

        void setClass(Class cls) {
            mResClass = cls;
        }

        /**
         * Returns -1 when the field is missing, unreadable or not an Integer. For example,
         * get("main") on a layout class with no main field prints the NoSuchFieldException and
         * yields -1. Any other Throwable, such as one from an unset class, is swallowed silently
         * with the same result.
         */
        public int get(String name) {
            int retValue = -1;
            try {
                Field f = mResClass.getField(name);
                // Resource fields are static, so reflection ignores the object passed to Field.get
                // here.
                retValue = ((Integer) f.get(mResClass)).intValue();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (Throwable e) {
            }
            return retValue;
        }
    }

    public void initialize(Activity activity, String appResClass) throws PackageManager.NameNotFoundException, ClassNotFoundException, XmlPullParserException,
                    IOException {
        mActivity = activity;

        boolean drawableFlag = false;
        boolean idFlag = false;
        boolean layoutFlag = false;
        boolean animFlag = false;
        boolean styleFlag = false;

        // Must be a fully qualified class name that this class loader can find; otherwise
        // Class.forName throws ClassNotFoundException to the caller.
        mRClass = Class.forName(appResClass);

        Class<?> clses[] = mRClass.getClasses();

        for (int i = 0; i < clses.length; i++) {
            String className = clses[i].getSimpleName();

            if ("drawable".equals(className)) {
                drawable = new ResourceClass();
                drawable.setClass(clses[i]);
                drawableFlag = true;
            } else if ("id".equals(className)) {
                id = new ResourceClass();
                id.setClass(clses[i]);
                idFlag = true;
            } else if ("layout".equals(className)) {
                layout = new ResourceClass();
                layout.setClass(clses[i]);
                layoutFlag = true;
            } else if ("anim".equals(className)) {
                anim = new ResourceClass();
                anim.setClass(clses[i]);
                animFlag = true;
            } else if ("style".equals(className)) {
                style = new ResourceClass();
                style.setClass(clses[i]);
                styleFlag = true;
            }
        }

        // All five categories are required. If even one nested class was missing the method
        // throws, though the categories found before that are already assigned.
        if (drawableFlag == false || idFlag == false || layoutFlag == false || animFlag == false || styleFlag == false) {
            throw new ClassNotFoundException("Reqired Class not specified");
        }
    }

    public static WyxResource getInstance() {
        // Creates the instance lazily on the first call; later calls return that same object.
        if (mInstance == null) {
            mInstance = new WyxResource();
            return mInstance;
        } else {
            return mInstance;
        }
    }

    public String getAffcode() {
        return mAffcode;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getChannelId() {
        return mChannelId;
    }

}
