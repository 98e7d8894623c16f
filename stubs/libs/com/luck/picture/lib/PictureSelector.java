// Stand-in for the picture picker library, written for this project: no gallery or cropper of its own;
// it opens the system picker (ACTION_GET_CONTENT) and turns its reply into LocalMedia items.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    /** Whether the last forResult asked for cropping; the result reports it. */
    static boolean cropRequested;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    /** The picked pictures: each file:// URI or plain path of the reply; an empty list for null data. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String scheme = uri.getScheme();
            if (scheme != null && !"file".equals(scheme)) {
                continue;
            }
            String path = uri.getPath();
            if (path == null || path.isEmpty()) {
                continue;
            }
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            media.setCompressPath(path);
            media.setCut(cropRequested);
            media.setCutPath(cropRequested ? path : null);
            result.add(media);
        }
        return result;
    }
}
