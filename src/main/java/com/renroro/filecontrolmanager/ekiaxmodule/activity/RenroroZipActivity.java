/*
 * Adds nothing to RenroroZipInternalActivity; all behaviour is inherited.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

public class RenroroZipActivity extends RenroroZipInternalActivity {

}
