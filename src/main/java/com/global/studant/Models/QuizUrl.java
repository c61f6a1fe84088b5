/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.global.studant.Models;

public class QuizUrl {
}
