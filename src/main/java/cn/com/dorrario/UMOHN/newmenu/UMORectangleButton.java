package cn.com.dorrario.UMOHN.newmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

/**
 * A tile button built from XML attributes. It shows a fingerprint overlay and zoom animation while
 * pressed, and calls its own listener on release.
 */
public class UMORectangleButton extends RelativeLayout{

	/**
	 * These also serve as the child view ids, so RIGHT_OF can refer to the title.
	 */
	private static final int ICON = 0;
	private static final int FINGER = 1;
	private static final int TITLE = 2;
	
	public static final int SQUARE = 0;
	public static final int RECTANGLE = 1;
	public static final int SMALL_SQUARE = 2;
	public static final int SMALL_SQUARE_NOICON = 3;
	
	private ImageView mIconImageView;
	private ImageView mFingerPrintImageView;
	private TextView mTitleTextView;
	
	private String mTitle;
	private Drawable mIcon;
	private Drawable mFingerPrint;
	private Drawable mBackground;
	private int mColor;
	
	//自定义属性
	private int  mType ;
	
	private OnClickListener mOnClickListener;
	
	private LayoutParams mIconLp;
	private LayoutParams mFingerLp;
	private LayoutParams mTitleLp;
	
	public UMORectangleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UMORectangleButton);
		
		mTitle = typedArray.getString(R.styleable.UMORectangleButton_title);
		// The type defaults to SQUARE when the attribute is absent.
		mType = typedArray.getInt(R.styleable.UMORectangleButton_type, SQUARE);
		
		mBackground = typedArray.getDrawable(R.styleable.UMORectangleButton_background);
		mColor = typedArray.getColor(R.styleable.UMORectangleButton_color, 0); 
		
		mIcon = typedArray.getDrawable(R.styleable.UMORectangleButton_icon);
		
		mFingerPrint = getResources().getDrawable(R.drawable.fingerprint);
		
		typedArray.recycle();
		
		mTitleTextView = new TextView(context);
		mFingerPrintImageView = new ImageView(context);
		mIconImageView = new ImageView(context);

		mTitleTextView.setId(TITLE);
		mFingerPrintImageView.setId(FINGER);
		mIconImageView.setId(ICON);
		
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		// Sizes below are dp times density, truncated to int. For example, at density 1.5, 90 dp
		// becomes 135 px and 10 dp becomes 15 px.
		float scale = dm.density;
		
		switch (mType){
		case SQUARE:
			setPadding((int)(10*scale), (int)(10*scale), (int)(10*scale), (int)(10*scale));
			mIconLp = new LayoutParams((int)(90*scale), (int)(90*scale));
			mFingerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mTitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			mIconLp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
			mIconLp.addRule(CENTER_HORIZONTAL, TRUE);
			mFingerLp.addRule(CENTER_IN_PARENT, TRUE);
			mTitleLp.addRule(ALIGN_PARENT_TOP, TRUE);
			mTitleLp.addRule(ALIGN_PARENT_LEFT, TRUE);
			
			mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 15.0);
			break;
			
		case RECTANGLE:
			setPadding((int)(10*scale), 0, (int)(10*scale), 0);
			mIconLp = new LayoutParams((int)(30*scale), (int)(30*scale));
			mFingerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mTitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			mTitleLp.addRule(CENTER_VERTICAL, TRUE);
			mTitleLp.setMargins((int)(5*scale), 0, (int)(5*scale), 0);
			mTitleLp.addRule(ALIGN_PARENT_LEFT, TRUE);
			mFingerLp.addRule(CENTER_IN_PARENT, TRUE);
			mIconLp.addRule(CENTER_VERTICAL, TRUE);
			mIconLp.addRule(ALIGN_PARENT_RIGHT, TRUE);
			mIconLp.addRule(RIGHT_OF, TITLE);
			mFingerPrintImageView.setScaleType(ScaleType.CENTER_CROP);
			mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 15.0);
			break;
			
		case SMALL_SQUARE:
			setPadding((int)(5*scale), (int)(5*scale), (int)(5*scale), (int)(5*scale));
			mIconLp = new LayoutParams((int)(35*scale), (int)(35*scale));
			mFingerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mTitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mIconLp.addRule(ALIGN_PARENT_TOP, TRUE);
			mIconLp.addRule(CENTER_HORIZONTAL, TRUE);
			mTitleLp.setMargins(0, 0, 0, (int)(5*scale));
			mFingerLp.addRule(CENTER_IN_PARENT, TRUE);
			mTitleLp.addRule(CENTER_HORIZONTAL, TRUE);
			mTitleLp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
			mFingerPrintImageView.setScaleType(ScaleType.CENTER_CROP);
			mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 15.0);
			break;
		
			// 图标是小正方形中没有图片
		case SMALL_SQUARE_NOICON:
			setPadding((int)(5*scale), (int)(5*scale), (int)(5*scale), (int)(5*scale));
			mFingerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mTitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Icon params are created without rules, because addView below uses mIconLp for every
			// type.
			mIconLp = new LayoutParams((int)(35*scale), (int)(35*scale));
			mFingerLp.addRule(CENTER_IN_PARENT, TRUE);
			mTitleLp.addRule(CENTER_IN_PARENT, TRUE);
			
			mFingerPrintImageView.setScaleType(ScaleType.CENTER_CROP);
			mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 15.0);
			break;
			
		}
		
		// Later children draw on top, so the title and icon cover the fingerprint overlay.
		addView(mFingerPrintImageView, mFingerLp);
		addView(mTitleTextView, mTitleLp);
		addView(mIconImageView, mIconLp);
		
		mTitleTextView.setText(mTitle);
		mTitleTextView.setTextColor(Color.WHITE);
		
		mFingerPrintImageView.setImageDrawable(mFingerPrint);
		mIconImageView.setImageDrawable(mIcon);
		
		mFingerPrintImageView.setVisibility(View.GONE);
		
		// A background drawable takes precedence over the colour. A colour of 0 is fully
		// transparent.
		if (mBackground != null) {
			setBackgroundDrawable(mBackground);
		}else {
			setBackgroundColor(mColor);
		}
	}
	
	/**
	 * Returning true for DOWN claims the gesture, so MOVE, UP and CANCEL reach this view. UP never
	 * reaches super.onTouchEvent, so clicks go only to the listener set with setmOnClickListener.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean result = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.button_zoom_in);
			// setFillAfter keeps the zoomed scale until the zoom-out animation replaces it.
			animation.setFillAfter(true);
			startAnimation(animation);
			
			mFingerPrintImageView.setVisibility(View.VISIBLE);
			
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		// CANCEL restores the view as UP does but fires no click.
		case MotionEvent.ACTION_CANCEL:
			Animation cancelAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.button_zoom_out);
			cancelAnimation.setFillAfter(true);
			startAnimation(cancelAnimation);
			
			mFingerPrintImageView.setVisibility(View.GONE);
			
			break;
		case MotionEvent.ACTION_UP:
			Animation releaseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.button_zoom_out);
			releaseAnimation.setFillAfter(true);
			startAnimation(releaseAnimation);
			
			mFingerPrintImageView.setVisibility(View.GONE);
			
			if (mOnClickListener != null) {
				mOnClickListener.onClick(this);
			}
			
			break;
		default:
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}

	public OnClickListener getmOnClickListener() {
		return mOnClickListener;
	}

	public void setmOnClickListener(OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	public int getmType() {
		return mType;
	}

	/**
	 * Layout is chosen in the constructor, so changing the type afterwards does not re-lay out the
	 * children.
	 */
	public void setmType(int type) {
		this.mType = type;
	}
}
