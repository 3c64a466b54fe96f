/*
 * Shared screen constants; the search screen receives its type as the string "1".
 */
package com.pwp.constant;

public class AppConstants
{
    // The search type of news, handed to SearchNewsActivity.
    public static final int SEARCH_NEWS = 1;
}
