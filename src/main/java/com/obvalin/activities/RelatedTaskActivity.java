package com.obvalin.activities;

// SKELETON: placeholder so the tree compiles; replaced by the real screen.
import com.obvalin.structure.BaseActivity;

public class RelatedTaskActivity extends BaseActivity {
}
