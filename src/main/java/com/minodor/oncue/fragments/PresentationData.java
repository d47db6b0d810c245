/*
 * Plain holder for one presentation row's title and color, read from the database.
 */
package com.minodor.oncue.fragments;

public class PresentationData {

    public String title;
    public int color;

    public PresentationData() {
		
	}
	
}
