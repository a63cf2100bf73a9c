package com.quanotix.activity.mhjr;

import com.quanotix.activity.BaseActivity;

public class ImagePagerActivity extends BaseActivity {
}
