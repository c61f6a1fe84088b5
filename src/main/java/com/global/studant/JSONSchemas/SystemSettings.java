/*
 * Holds the allow_pdf_download setting as text; callers compare the string themselves.
 */
package com.global.studant.JSONSchemas;

import com.google.gson.annotations.SerializedName;

public class SystemSettings {
    @SerializedName("allow_pdf_download")
    private String allowPdfDownload;

    public String getAllowPdfDownload() {
        return allowPdfDownload;
    }
}
