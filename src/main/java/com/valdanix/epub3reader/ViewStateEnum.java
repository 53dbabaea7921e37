/*
 * Names three view states: books, notes and invisible.
 */
package com.valdanix.epub3reader;

public enum ViewStateEnum {
    books,notes,invisible
   

}
