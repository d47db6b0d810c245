/*
 * Holds the shared column names, table names and CREATE statements for the two SQLite tables that
 * DBH builds. Card rows point to their presentation through the PRESENTATION_NAME text rather than
 * an _id, so renaming a presentation means updating its cards too.
 */
package com.minodor.oncue.database;

public final class DBC {

    // Column names
    public static final String PRESENTATION_NAME = "presentationName";
    public static final String INDEX = "slideIndex";
    public static final String TITLE = "title";
    public static final String COLOR = "color";
    public static final String CONTENT = "content";
    public static final String ADVANCE_PRESENTATION = "advance";
    public static final String TIME = "time";

    // Table Names
    public static final String TABLE_CARDS = "slides";
    public static final String PRESENTATIONS_TABLE = "presentations";

    // SQL Build statements
    public static final String CREATE_SLIDES_TABLE = "create table " + TABLE_CARDS + " ( " +
            "_id integer primary key autoincrement, " +
            INDEX + " integer, " +
            TITLE + " text not null, " +
            COLOR + " integer, " +
            CONTENT + " text not null, " +
            ADVANCE_PRESENTATION + " integer, "+
            PRESENTATION_NAME + " text not null);";

    public static final String CREATE_PRESENTATIONS_TABLE = "create table " + PRESENTATIONS_TABLE + " ( " +
            "_id integer primary key autoincrement, " +
            TITLE + " text not null, " +
            COLOR + " integer, " +
            TIME + " integer);";
}
