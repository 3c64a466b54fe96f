package com.ngn.view;

// The image loader's own circle displayer, under the name that the app uses.
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer
{
}
