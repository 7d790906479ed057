/*
 * Makes a darkened copy of a bitmap by drawing it through a color matrix that scales red, green
 * and blue by one factor and leaves alpha unchanged.
 */
package com.calrenor.hexin.android.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.lang.ref.SoftReference;

public class BitmapToneTransformer {

	private Paint paint;
	private ColorMatrix colorMatrix;
	/**
	 * Per-channel multiplier: a channel value of 200 becomes 160, while alpha keeps factor 1.
	 */
	private float scale = 0.8f;
	
	
	public  BitmapToneTransformer(){
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	
	/**
	 * 使图片变色
	 * @param bitmap
	 * @return
	 */
	public Bitmap applyTone(Bitmap bitmap){
		// The output is a new ARGB_8888 bitmap of the same size; the source bitmap is only read.
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		
		if(colorMatrix == null){
			colorMatrix = new ColorMatrix();
		}
		colorMatrix.reset();
		colorMatrix.setScale(scale, scale, scale, 1);
		
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		
		canvas.drawBitmap(bitmap, 0, 0, paint);
		
		SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(result);
		
		return softRef.get();
	}

}
