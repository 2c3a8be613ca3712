/*
 * Empty FileProvider subclass; all behaviour is inherited from the androidx FileProvider.
 */
package com.aldania.app.android.provider;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {}
