/*
 * Declares no fields or methods, so a parsed instance holds no data.
 */
package com.global.studant.JSONSchemas;

public class LanguageSchema {
}
