/*
 * Receives the bytes of an image download started by ExamHelper.downloadImage and writes them to
 * the target file in the image directory. After writing, it calls setImageText again so the text
 * is redrawn and the image is read from disk. If the write fails, the redraw still runs; the URL
 * is already in downSet, so getDrawable shows the placeholder and no new download starts.
 */
package com.fenvatec.ksbao.common;

import android.util.Log;
import android.widget.TextView;

import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.service.http.BinaryHttpResponseHandler;
import com.fenvatec.ksbao.ui.UITestPager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageDownloadHandler extends BinaryHttpResponseHandler {
    private final File file;
    private final TextView textView;
    private final String html;
    private final boolean isZoom;

    ImageDownloadHandler(File file, TextView textView, String html, boolean isZoom) {
        super();
        this.file = file;
        this.textView = textView;
        this.html = html;
        this.isZoom = isZoom;
    }

    @Override
    public void onSuccess(byte[] result) {
        // If the file appeared in the meantime it is not written again; the text is only redrawn.
        if (file.exists()) {
            ExamHelper.setImageText(AppManager.getAppManager().getActivity(UITestPager.class), textView, html, isZoom);
        } else {
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                bos.write(result);
            } catch (FileNotFoundException e) {
                Log.e(ExamHelper.TAG, "文件没有找到关闭流", e);
            } catch (IOException e) {
                Log.e(ExamHelper.TAG, "图片下载，IO", e);
            } finally {
                try {
                    if (bos != null) {
                        bos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    Log.e(ExamHelper.TAG, "图片下载，关闭流", e);
                }
            }
            // Runs after the streams are closed, so the decoder sees the whole file.
            ExamHelper.setImageText(AppManager.getAppManager().getActivity(UITestPager.class), textView, html, isZoom);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        // A failed download is only logged; the placeholder stays because the URL remains in
        // downSet.
        error.printStackTrace();
    }
}
