/*
 * Declares a FileProvider subclass that adds nothing; all of its behaviour is inherited from
 * FileProvider.
 */
package com.tq.base;

import android.support.v4.content.FileProvider;

public class SJMYDownloadFileProvider extends FileProvider {
}
