// Small working stand-in for xUtils 2, written from the app's calls.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

/** A file part with its MIME type, from httpmime. */
public class FileBody extends org.apache.http.entity.mime.content.FileBody {
    public FileBody(File file, String mimeType) {
        super(file, mimeType);
    }
}
