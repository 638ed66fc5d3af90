/*
 * Stand-in for the support library's FileProvider.getUriForFile: a content URI of the given authority
 * whose path is the file's absolute path, so that the camera app writes the photo to that file.
 */
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
	public static Uri getUriForFile(Context context, String authority, File file) {
		return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
	}
}
