// Small working stand-in for xUtils 2, written from the app's calls.
package com.lidroid.xutils.http.client.multipart;

/** A multipart/form-data HttpEntity; httpmime builds it (addPart). */
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
