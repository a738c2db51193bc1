/*
 * Fills a splash image and its credit text with a random pair from two parallel arrays.
 */
package ixlavik.astronomytools2023;

import android.widget.ImageView;
import android.widget.TextView;

public class SplashImage {
	
	public int[] ResId = {R.drawable.m45, R.drawable.ic5070, R.drawable.splash_2 } ;
	public String[] Author = { "Paul Martin", "Paul Martin", "Marco Bianchi" } ;
			
	public SplashImage(ImageView imSplash,TextView tv) {
		int nMax = Author.length ;
		int nMin = 0 ;
		
		// Math.random is in [0, 1), so the cast gives 0, 1 or 2 for both arrays.
		double dbRandom =  nMin + Math.random() * (nMax-nMin) ;
		imSplash.setImageResource(ResId[(int) dbRandom]);
		tv.setText(Author[(int) dbRandom]);			
	}
}
