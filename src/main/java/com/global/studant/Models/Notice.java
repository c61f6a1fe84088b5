/*
 * Wraps a reply whose result array holds the notices; null when absent.
 */
package com.global.studant.Models;

import com.global.studant.JSONSchemas.NoticeResultSchema;
import java.util.List;

public class Notice {
    private List<NoticeResultSchema> result;

    public List<NoticeResultSchema> getResult() {
        return result;
    }
}
