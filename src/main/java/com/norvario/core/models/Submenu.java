/*
 * Plain mutable holder that extends Menu with submenu display settings: a dropdown, two slider
 * objects, a foobar object, header and footer strings and four header text fields, each read and
 * written through a getter and setter pair with no validation or shared logic.
 */
package com.norvario.core.models;

import com.norvario.core.manifest.models.FoobarObject;
import com.norvario.core.manifest.models.Menu;
import com.norvario.core.manifest.models.SliderObject;

public class Submenu extends Menu {

	private DropDown dropDown;
	/**
	 * Two separate slider slots of one type; setting one never changes the other.
	 */
	private SliderObject sliderObject, withHeaderOrFooter;
	private FoobarObject foobar;
	/**
	 * Header and footer start as empty strings, so their getters return an empty string rather
	 * than null until a setter runs.
	 */
	private String header = "";
	private String footer = "";
	private String fillHex;

	/**
	 * Unlike header and footer, these four start as null, so callers that read them before a
	 * setter runs must handle null.
	 */
	private String headerText, headerTitle, headerSubtitle, headerImageURL;

	public SliderObject getSliderObject() {
		return sliderObject;
	}

	public void setSliderObject(SliderObject sliderObject) {
		this.sliderObject = sliderObject;
	}

	public SliderObject getWithHeaderOrFooter() {
		return withHeaderOrFooter;
	}

	public void setWithHeaderOrFooter(SliderObject withHeaderOrFooter) {
		this.withHeaderOrFooter = withHeaderOrFooter;
	}

	public FoobarObject getFoobar() {
		return foobar;
	}

	public void setFoobar(FoobarObject foobar) {
		this.foobar = foobar;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public String getHeaderText() {
		return this.headerText;
	}

	public void setHeaderTitle(String headerTitle) {
		this.headerTitle = headerTitle;
	}

	public String getHeaderTitle() {
		return this.headerTitle;
	}

	public void setHeaderSubtitle(String headerSubtitle) {
		this.headerSubtitle = headerSubtitle;
	}

	public String getHeaderSubtitle() {
		return this.headerSubtitle;
	}

	public void setHeaderImageURL(String headerImageURL) {
		this.headerImageURL = headerImageURL;
	}

	public String getHeaderImageURL() {
		return this.headerImageURL;
	}

    public DropDown getDropDown() {
        return dropDown;
    }

    public void setDropDown(DropDown dropDown) {
        this.dropDown = dropDown;
    }
}
