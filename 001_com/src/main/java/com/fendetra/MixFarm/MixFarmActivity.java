/*
 * Entry activity that inherits everything from SinaWyxClientActivity unchanged.
 */
package com.fendetra.MixFarm;

import com.fendetra.SinaWyxClient.SinaWyxClientActivity;

public class MixFarmActivity extends SinaWyxClientActivity{
}
