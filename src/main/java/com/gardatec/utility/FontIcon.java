package com.gardatec.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;

public class FontIcon {
	
	static Typeface face;
	private static FontIcon instance = null;
	Context ctx;
	private Paint paint;


	/**
	 * Material Icon
	 * */

	public char CAMERA = 0xe90f;
	public char EDIT = 0xe905;
	public  char DOT = 0xe902;
	public char USER = 0xe7fd;
	public char USERS = 0xe972;
	public char ADDPLAYER = 0xe973;
	public char RIGHTARROW = 0xea3c;
	public char DATE = 0xe8b5;
	public char LIST = 0xe9bb;
	public char CROSS = 0xea0f;
	public char CHECK = 0xe5ca;
	public char PLUS =0xe145;
	public char CHECKCIRCLE = 0xe901;
	public char LOCK = 0xe98f;
	public char EMAIL =0xe945;
	public char CALL = 0xe0cd;
	public char CHECKUSER = 0xe975;
	public char DELETE = 0xe872;
	public char SEARCH = 0xe8b6;
	public char BUBBLE_CHART = 0xe6dd;
	public char BALL_UNFILL = 0xe901;
	public char BALL_FILL = 0xe900;
	public char ROOM = 0xe8b4;
	public char HOME = 0xe88a;
	public char REFRESH = 0xe5d5;




	/**
	 * cal singleton method for initialize class only once..
	 * **/

	protected FontIcon() {
		// Exists only to defeat instantiation.
	}

	/**
	 * Lazily builds the single instance on first call. Only the first Context passed is kept,
	 * along with the typeface and Paint loaded from it; later Context arguments are ignored.
	 */
	public static FontIcon getInstance(Context ctx) {
		synchronized(FontIcon.class) {
			if(instance == null) {
				instance = new FontIcon();
				instance.ctx=ctx;
				// The static face is loaded only here, so the setIcon and getDrawable methods must
				// run after getInstance.
				face = Typeface.createFromAsset(ctx.getAssets(),
						"fonts/icomoon.ttf");
				instance.paint = new Paint();

			}
		}
		return instance;
	}
	
	public void setIcon(TextView icon,char iconname){
		
		
		icon.setTypeface(face);
		icon.setText(""+iconname);
	}

	public  Bitmap textAsBitmap(String text, float textSize, int textColor,Context ctx) {
		// Loads the font from a different asset path than getInstance, and creates a new Typeface
		// on every call.
		Typeface tf = Typeface.createFromAsset(ctx.getAssets(),
				"icomoon.ttf");
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTypeface(tf);
		paint.setTextAlign(Paint.Align.LEFT);
		// A negative ascent is the distance above the baseline. The 0.5f adds rounding so glyph
		// tops are not clipped.
		float baseline = (int) (-paint.ascent() + 0.5f);
		int width = (int) (paint.measureText(text) + 0.5f);
		int height = (int) (baseline + paint.descent() + 0.5f);
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawText(text, 0, baseline, paint);
		return image;
	}

	public void setIcon(Context context,TextView icon,char iconname,int iconcolor){


		icon.setTypeface(face);
		icon.setText(""+iconname);
		icon.setTextColor(context.getResources().getColor(iconcolor));
	}
	
	public void setIcon(Context context,TextView icon,char iconname){
		
		
		icon.setTypeface(face);
		icon.setText(""+iconname);
	}
	public void setIcon(Context context,Button icon,char iconname){
		
		
		icon.setTypeface(face);
		icon.setText(""+iconname);
	}


	/***
	 * Get drawable of icon by passing character code.
	 * @param text Pass Icon Code to get Drawable.
	 * @param imgSize Pass Size of bitmap(it is height and width of bitmap)
	 * @param textSize Pass the Size of Icon in float
	 * @param textColor Pass the Color of icon
	 * @return return Drawable
	 */
	public Drawable getDrawable(char text,float imgSize,float textSize,int textColor)
	{


		// imgSize and textSize are treated as dp and scaled to pixels for the current screen
		// density.
		int dp_imgSize = (int) getPixelValue(imgSize);
		float dp_textSize = getPixelValue(textSize);

		// This Paint is shared by the singleton, so each call resets every attribute it relies on
		// before drawing.
		paint.setTextSize(dp_textSize);

		// textColor is a color resource id, not an ARGB value.
		paint.setColor(ContextCompat.getColor(ctx,textColor));
		paint.setTypeface(face);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		Bitmap image = Bitmap.createBitmap(dp_imgSize, dp_imgSize,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);


		// calculate the x and y position where your text will be placed

		int xPos = (canvas.getWidth()-(int)paint.measureText(""+text))/2;

		int txtHeight =(int) (paint.descent() - paint.ascent());
		// Centres the glyph's full height in the square, then moves down by the ascent to reach
		// the baseline, since drawText takes y as the baseline.
		int yPos = (int) ((canvas.getHeight() - txtHeight) / 2 - paint.ascent());

		canvas.drawText(""+text, xPos, yPos, paint);
		Drawable d = new BitmapDrawable(ctx.getResources(), image);
		return d;
	}


	public float getPixelValue(float pixel) {
		float size=pixel;

		float dpi=ctx.getResources().getDisplayMetrics().densityDpi;

		// The named densities keep their factors; any other densityDpi, such as 420, is scaled by
		// its ratio to mdpi.
		switch ((int) dpi) {
			case 640: // 4x
				size = pixel *4;
				break;
			case 480: // 3x
				size = pixel * 3;
				break;
			case 320: // xhdpi
				size = pixel * 2;
				break;
			case 240: // hdpi
				size = (float) (pixel * 1.5);
				break;
			case 160: // mdpi
				size = pixel;
				break;

			case 120: // ldpi
				size = (float) (pixel * 0.75);
				break;
			default:
				size = pixel * dpi / DisplayMetrics.DENSITY_DEFAULT;
				break;

		}
		return size;
	}


	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		// Uses the physical horizontal dpi rather than the density bucket, so results can differ
		// from getPixelValue for the same value.
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}


	public void setColor(int color,TextView txt){
		int col = color;

		txt.setTextColor(ctx.getResources().getColor(col));

	}
}
