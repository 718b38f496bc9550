/*
 * Subclasses the support-library FileProvider and changes none of its behavior.
 */
package com.sdk.gson.help;

import android.support.v4.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
