/*
 * Ant task whose setters receive the source and destination directory attributes before execute
 * passes them to BuildResource.build.
 */
package com.fendetra.android;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class NDKBuildTask extends Task {
	String destDir = null;
	String sourceDir = null;

	@Override
	public void execute() throws BuildException {
		try {
			// An unset attribute makes new File throw a NullPointerException, which the catch
			// below also wraps.
			BuildResource.build(new File(sourceDir), new File(destDir));
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping the exception in BuildException makes Ant mark the build as failed.
			throw new BuildException(e);
		}
	}

	public String getDestDir() {
		return destDir;
	}

	public void setDestDir(String destDir) {
		this.destDir = destDir;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}
}
