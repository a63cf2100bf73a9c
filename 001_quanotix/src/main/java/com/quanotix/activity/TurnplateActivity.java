/*
 * Screen class adding nothing to BaseActivity; all behavior is inherited.
 */
package com.quanotix.activity;

public class TurnplateActivity extends BaseActivity {
}
