/*
 * Empty subclass; its behavior is entirely inherited from BaseActivity.
 */
package com.quanotix.activity;

public class TransferInfoActivity extends BaseActivity {
}
