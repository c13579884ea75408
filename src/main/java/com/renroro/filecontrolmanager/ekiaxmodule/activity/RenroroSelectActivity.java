package com.renroro.filecontrolmanager.ekiaxmodule.activity;

/**
 * 选择打开方式
 */
public class RenroroSelectActivity extends RenroroSelectInternalActivity {
}
