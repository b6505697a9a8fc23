package com.calvitec.common;

import android.app.Activity;

import java.util.Enumeration;
import java.util.Vector;

public class AndroidInternetInterface {

    private Vector requests;
    private Activity activity = null;
    private MonitorCallback callback = null;
    private TransferSettings settings = null;

    /**
     * Runs the HTTP requests made from native code
     */
    public AndroidInternetInterface(Activity activity, MonitorCallback callback, TransferSettings transferSettings) {
        this.activity = activity;
        this.callback = callback;
        settings = transferSettings;
        requests = new Vector();
    }

    /**
     * Cancels every in-flight transfer tagged with this monitor id; several requests may share one
     * id, and all of them are cancelled.
     */
    public void JNI_HTTPCancel(int monitor) {
        // Callbacks add and remove entries while this loop runs, so it walks a copy taken here; an
        // entry added mid-loop is missed.
        Enumeration e = ((Vector) requests.clone()).elements();
        while (e.hasMoreElements()) {
            HttpTransfer ntransfer = (HttpTransfer) e.nextElement();
            if (ntransfer.m_monitor == monitor) {
                ntransfer.cancel();
            }
        }
    }

    /**
     * Blocks the calling thread until the POST completes, so native code must not call this on the
     * UI thread.
     */
    public String JNI_PostHTTPStrCallBack(String url, String data, int monitor) {
        // create new HttpTransfer object
        HttpTransfer transfer = new HttpTransfer(activity, settings);
        // The transfer is registered before the request starts so that JNI_HTTPCancel can reach it
        // while it blocks.
        requests.add(transfer);
        // make HTTP request and wait for response
        String str = transfer.postForm(callback, url, data, monitor);
        //post response back to the caller
        requests.remove(transfer);
        return str;
    }


    public String JNI_HTTPHeadCallBack(String url, int monitor) {
        // create new HttpTransfer object
        HttpTransfer transfer = new HttpTransfer(activity, settings);
        requests.add(transfer);
        // make HTTP request and wait for response
        String str = transfer.fetchHeaders(url, monitor);
        //post response back to the caller
        requests.remove(transfer);
        return str;
    }

    /**
     * contentLength is accepted but not forwarded.
     */
    public String JNI_HTTPDownloadCallBack(String url, int toFile, String fileName, String name, String contentType, String userAgent, long contentLength, int monitor, int timeout) {
        // create new HttpTransfer object
        HttpTransfer transfer = new HttpTransfer(activity, settings);
        requests.add(transfer);
        // make HTTP request and wait for response
        String str = transfer.downloadFile(callback, url, toFile, fileName, name, contentType, userAgent, monitor, timeout);
        // post response back to the caller
        requests.remove(transfer);
        return str;
    }

    /**
     * Same add, run, remove pattern as the other callbacks, with the progress callback taken from
     * the field.
     */
    public String JNI_HTTPFileUploadCallBack(String url, String fileName, String postData, String fieldName, int monitor) {
        // create new HttpTransfer object
        HttpTransfer transfer = new HttpTransfer(activity, settings);
        requests.add(transfer);
        // make HTTP request and wait for response
        String str = transfer.uploadFile(callback, url, fileName, postData, fieldName, monitor);
        // and post response back to the caller
        requests.remove(transfer);
        return str;
    }

    public String JNI_HTTPDeleteCallBack(String url, int monitor) {
        // create new HttpTransfer object
        HttpTransfer transfer = new HttpTransfer(activity, settings);
        requests.add(transfer);
        // make HTTP request and wait for response
        String str = transfer.deleteResource(url, monitor);
        //post response back to the caller
        requests.remove(transfer);
        return str;
    }

}
