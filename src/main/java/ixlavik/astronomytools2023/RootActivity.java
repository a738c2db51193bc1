/*
 * Base for the tool screens, supplying slide transitions and a swipe-driven cycle through compass,
 * level and Polaris. currentScreen is static, so every instance shares one position in that cycle;
 * onCreate sets it from the opening class and reads the ANIMATION extra. A left swipe opens the
 * next screen and a right swipe the previous one, each wrapping at the ends. It does this by
 * starting the target with its slide direction as an extra, then finishing the current screen.
 */
package ixlavik.astronomytools2023;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class RootActivity extends AppCompatActivity {  
	  
	private static final int SCREEN_COMPASS = 0 ;
	private static final int SCREEN_LEVEL = 1 ;
	private static final int SCREEN_POLARIS = 2 ;
	/**
	 * Each entry equals its own index, so the wrap code can use an entry's value as a position.
	 */
	private static final int[] screen_sequence = new int[] {SCREEN_COMPASS, SCREEN_LEVEL, SCREEN_POLARIS} ;
	
	private static final int ANIM_FROM_RIGHT_TO_LEFT = 0 ;
	private static final int ANIM_FROM_LEFT_TO_RIGHT = 1 ;
	
	private static int currentScreen = SCREEN_COMPASS ; 
	
	/**
	 * Slide direction from the ANIMATION extra, right-to-left when the extra is absent.
	 */
	int nAnimation ;

	protected View swipeView;  
	protected void onCreate(Bundle savedInstanceState)  {
	    super.onCreate(savedInstanceState);
	    Intent intent = getIntent();
	    nAnimation = intent.getIntExtra("ANIMATION", ANIM_FROM_RIGHT_TO_LEFT);
	    // The screen of the sequence that is showing, however it was opened; other screens leave it.
	    int screen = java.util.Arrays.asList(CompassActivity.class, LevelActivity.class, PolarisActivity.class).indexOf(getClass());
	    if (screen >= 0) currentScreen = screen_sequence[screen];
	    overrideAnimation();
	}
	
	@Override
	protected void onStart() {
		super.onStart() ;
		overrideAnimation() ;
	}
	
	private void overrideAnimation() {
	    if (nAnimation == ANIM_FROM_RIGHT_TO_LEFT) {
	        // Slide in (from right) and slide left (out) animations
	        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
	    }
	    else if (nAnimation == ANIM_FROM_LEFT_TO_RIGHT){
	        // Slide in (from left) and slide right (out) animations 
	        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	    }
	}
	
	/**
	 * A null view leaves swipes unhandled.
	 */
	public void setSwipeView(View v) { 
	    swipeView = v;  
	    if (swipeView != null) {  
	        swipeView.setOnTouchListener(new OnSwipeTouchListener(this.getApplicationContext()) {  
	            @Override  
	            public void onSwipeLeft() { 
	            	displayNextScreen();
	            }  
	  
	            @Override  
	            public void onSwipeRight() {
	            	displayPreviousScreen() ;
	            }  
	        });  
	    }  
	} 
	
	private void displayPreviousScreen() {
		// From the compass (0) this gives -1, which wraps to the last screen (2, Polaris).
		currentScreen = currentScreen -1 ;
		if (currentScreen < 0 ) {
			currentScreen = screen_sequence[screen_sequence.length-1] ;
		}
		Intent i = null ;
	    // currentScreen is always 0, 1 or 2 here, so exactly one branch sets i.
	    if (currentScreen == SCREEN_COMPASS) { 
	    	i = new Intent(this, CompassActivity.class);
	    } else if (currentScreen == SCREEN_LEVEL) { 
	    	i = new Intent(this, LevelActivity.class); 
	    } else if (currentScreen == SCREEN_POLARIS) { 
	    	i = new Intent(this, PolarisActivity.class); 
	    }  
	    // The previous screen slides in the opposite way to a forward swipe; finishing this one
	    // makes a swipe replace the screen instead of stacking a new one on top.
	    i.putExtra("ANIMATION", ANIM_FROM_LEFT_TO_RIGHT);
	    startActivity(i); 
	    finish();
	}

	private void displayNextScreen() {
		currentScreen = currentScreen + 1 ;
		// Going past the Polaris screen (2) wraps back to the compass (0).
		if (currentScreen >= screen_sequence.length ) {
			currentScreen = screen_sequence[0] ;
		}
		Intent i = null ;
	    if (currentScreen == SCREEN_COMPASS) { 
	    	i = new Intent(this, CompassActivity.class);
	    } else if (currentScreen == SCREEN_LEVEL) { 
	    	i = new Intent(this, LevelActivity.class); 
	    } else if (currentScreen == SCREEN_POLARIS) { 
	    	i = new Intent(this, PolarisActivity.class); 
	    }  
	    i.putExtra("ANIMATION", ANIM_FROM_RIGHT_TO_LEFT);
	    startActivity(i); 
	    finish();
	} 
	
}
