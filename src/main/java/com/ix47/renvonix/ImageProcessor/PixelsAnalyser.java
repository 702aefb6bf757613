/*
 * Reads the bitmap's middle row across a horizontally centred strip and keeps pixels whose red
 * clearly dominates. Every sampled pixel is painted blue and each match green on the same bitmap,
 * which therefore must be mutable. Matches, in ascending x, are grouped into runs: two or more
 * qualifying runs give Pregnant, one gives NotPregnant, none gives TestFailed.
 */
package com.ix47.renvonix.ImageProcessor;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

public class PixelsAnalyser { 
	
	private Bitmap mImage;
	
	@TargetApi(13)
	public PixelsAnalyser(Bitmap image, Context c) {
		
		this.mImage = image;
		
	}
	
	public PregnancyResult isPregnant(){
		
		ArrayList<Pixel> colorAsPixelPositions = new ArrayList<Pixel>();
		
		ArrayList<Pixel> allPixels = new ArrayList<Pixel>();
		
		int y = mImage.getHeight()/2;
		
		// horizontal strip centred in the image, 16.3% of its width
		double range = mImage.getWidth() * 0.163;
		
		int x = (int) ((mImage.getWidth()/2) - (range/2.0d));
		
		Log.d("SCREEN", "x="+x+" y="+y);
		
		// With a width of 1000, range is 163 and x is 418, so i runs from 418 to 580, which is 163
		// pixels.
		for(int i = x ; i < x+range; i ++){
		
			int color = mImage.getPixel(i, y);
			
			Pixel px = new Pixel(i,y,Color.red(color),Color.green(color),Color.blue(color));
			
			Log.d("DEBUG", "Red: "+px.getRed()+" Green: "+px.getGreen()+" Blue: "+px.getBlue());
			
			allPixels.add(px);
			
			if(isColorWithInRange(px)){
				
				colorAsPixelPositions.add(px);
				
				Log.d("COLOR", "X: "+px.getX()+" Y: "+px.getY()+"Red: "+px.getRed()+" Green: "+px.getGreen()+" Blue: "+px.getBlue());
				
			}
			
		}
		
		// Green is drawn second so that matching pixels end up green over blue.
		drawPixels(allPixels, Color.BLUE);
		
		drawPixels(colorAsPixelPositions, Color.GREEN);
		
		return detectLines(colorAsPixelPositions);
		
	}

	// A run of more than 5 matching pixels, separated from the next by a gap over 10px, counts as a line
	private PregnancyResult detectLines(ArrayList<Pixel> colorAsPixelPositions) {
		
		boolean line1 = false;
		
		boolean line2 = false;
		
		int dots = 0;
		
		Pixel lastPx = null;
		
		for(Pixel px:colorAsPixelPositions){
			
			if(lastPx == null){
				lastPx = px;
			}
			
			// The first pixel is compared with itself and counts as a dot; a pixel after a gap
			// over 10 resets dots to zero without counting itself.
			if(px.getX() - lastPx.getX() > 10){
				
				if(dots > 5){
					
					if(line1 == false){
						
						line1 = true;
						
					}else{
						
						line2 = true;
						
					}
					
				}
				
				dots = 0;
				
			}else{
				
				dots++;
				
			}
			
			lastPx = px;
			
		}

		// The last run has no following gap, so it is checked here.
		if(dots > 5){
			
			if(line1 == false){
				
				line1 = true;
				
			}else{
				
				line2 = true;
				
			}
			
		}
		
		if(line1 == true && line2 == true){
			
			return PregnancyResult.Pregnant;
			
		}else if(line1 == true && line2 == false){
			
			return PregnancyResult.NotPregnant;
			
		}
		
		return PregnancyResult.TestFailed;
		
	}

	public boolean isColorWithInRange(Pixel px) {
		
		// Red 150, green 120 and blue 100 match, since green and blue are both below 131; a red of
		// 180 or more never matches.
		if(px.getRed() < 180 && px.getGreen() < (px.getRed()-19) && px.getBlue() < (px.getRed()-19)){
		
			return true;
			
		}
		
		return false;
		
	}

	public void drawPixels(ArrayList<Pixel> pixels, int color) {
		
		for(Pixel px:pixels){
			
			mImage.setPixel(px.getX(), px.getY(),color);
		
		}
		
	}

	public enum PregnancyResult{
		
		TestFailed,NotPregnant,Pregnant
		
	}
	
}
