package com.syviria.oldapp.dreambook.util.upload;

import com.syviria.oldapp.dreambook.model.UploadInfo;

import java.util.List;

/**
 * Told by MxrUploadManger how the uploads of DIY books go.
 */
public interface IUploadListener {

    /** sum of total bytes of the book at path are sent */
    void onUploadProgress(String path, long sum, long total, boolean success);

    /** the queue changed: the uploads still queued */
    void onUploadStateChange(List<UploadInfo> list);
}
