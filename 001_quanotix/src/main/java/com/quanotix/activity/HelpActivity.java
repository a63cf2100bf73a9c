/*
 * Screen class with no members of its own beyond BaseActivity.
 */
package com.quanotix.activity;

public class HelpActivity extends BaseActivity {
}
