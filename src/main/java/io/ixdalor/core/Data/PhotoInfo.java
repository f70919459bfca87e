/*
 * Holds a photo's title and subtitle.
 */
package io.ixdalor.core.Data;

import android.text.TextUtils;

public class PhotoInfo {
    public String title;
    public String subTitle;

    public PhotoInfo(String title, String subTitle) {

        this.title = title;
        this.subTitle = subTitle;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof PhotoInfo){
            PhotoInfo photoInfo = (PhotoInfo)o;
            // TextUtils.equals treats two nulls as equal, so two PhotoInfo objects with null
            // titles still match.
            if(TextUtils.equals(title, photoInfo.title) && TextUtils.equals(subTitle, photoInfo.subTitle))
                return true;
        }return false;
    }
}
