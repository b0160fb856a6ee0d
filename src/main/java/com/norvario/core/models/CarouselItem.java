/*
 * Carries one carousel slide, built either from a local drawable and title, optionally with a
 * Delegate, or from an image URL with a thumbnail string. Fields that a constructor does not set
 * stay null.
 */
package com.norvario.core.models;

import android.graphics.drawable.Drawable;

import com.norvario.core.transactions.Delegate;

public class CarouselItem {
    public String title;
    public Drawable image;
    public Delegate delegate;
    public String imageUrl;
    public String thumbnail;

    public CarouselItem(Drawable image, String title, Delegate Delegate) {
        this.image = image;
        this.title = title;
        this.delegate = Delegate;
    }
    public CarouselItem(Drawable image, String title) {
        this.image = image;
        this.title = title;
    }
    public CarouselItem(String imageURL, String thumbnail) {
        this.imageUrl = imageURL;
        this.thumbnail = thumbnail;
    }
}
