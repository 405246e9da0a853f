/*
 * Error event whose throwable text is kept in a file under the context's files directory.
 * putFields reads that file into the "throwable" key, so setContext must be called before toJson;
 * BatchEntity.setEvents does this. deleteThrowableFile removes the same file.
 */
package com.nd.analytics.model.entity;

import android.content.Context;

import com.nd.common.utils.io.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * error: a throwable kept in a file (named by file, in the app's files folder) until the server
 * has it; its text is sent with the event.
 */
public class ExceptionEntity extends BaseSingleEntity implements BaseEntity.ContextNecessary {

    private String file;
    private int errorType;
    private String externalSdkVersion;
    private Context context;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("file", file);
        json.put("errorType", errorType);
        json.put("externalSdkVersion", externalSdkVersion);
        // The file is read on each toJson call, so the content it has at that moment is what gets
        // sent.
        json.put("throwable", FileUtils.readFile(throwableFile()));
    }

    private File throwableFile() {
        // file is a name relative to getFilesDir. If the context is null, this throws
        // NullPointerException.
        return new File(context.getFilesDir(), file);
    }

    public void deleteThrowableFile() {
        throwableFile().delete();
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getExternalSdkVersion() {
        return externalSdkVersion;
    }

    public void setExternalSdkVersion(String externalSdkVersion) {
        this.externalSdkVersion = externalSdkVersion;
    }
}
