/*
 * Declares no fields or methods, so it carries no parsed data.
 */
package com.global.studant.JSONSchemas;

public class StatusSchema {
}
