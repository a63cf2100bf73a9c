/*
 * Empty screen class; everything it does comes from BaseActivity.
 */
package com.quanotix.activity;

public class RegisterActivity extends BaseActivity {
}
