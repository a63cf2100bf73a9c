package com.quanotix.activity;

public class HomeWebActivity extends BaseActivity {
}
