/*
 * Empty Activity subclass that adds no layout, behavior or lifecycle overrides.
 */
package com.dordeza.service;

import android.app.Activity;

public class AboutDisplayCallerNumberActivity extends Activity {
}
