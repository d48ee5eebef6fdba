/*
 * Shows a page indicator as either a row of dot images or a centred "current/total" text label.
 * The constructor reads drawable ids, text colour and size from the PageTips styleable. It builds
 * a fixed pool of ImageViews in a horizontal inner layout, plus a TextView, and adds both as
 * children. setCurrentTip picks the mode from the page count: dots up to mMaxCountInDrawType, text
 * above it, and nothing for a single page. It also sets the background alpha, so the view needs a
 * background before that call.
 */
package com.mm.android.direct.widget.pageTips;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.UIUtility;

public class PageTips extends LinearLayout {
	private Context mContext;
	private LinearLayout mTipsLayout;
	private TextView mTextLayout;
	private ImageView [] mTipsItems;

	private int mTipsDrawableH;
	private int mTipsDrawableN;
	private float mTextSize;
	
	//imageview的最大个数
	private int mMaxCountInDrawType = 8;
	public PageTips(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageTips);
		// -1 marks an unset attribute, so the built-in selected and unselected drawables are used
		// instead.
		mTipsDrawableH = a.getResourceId(R.styleable.PageTips_tipsDrawableH,-1);
		if(mTipsDrawableH==-1)
		{
			mTipsDrawableH =com.mm.logic.R.drawable.liveperview_selected;
		}
		mTipsDrawableN = a.getResourceId(R.styleable.PageTips_tipsDrawableN,-1);
		if(mTipsDrawableN==-1)
		{
			mTipsDrawableN =com.mm.logic.R.drawable.liveperview_unselected;
		}
		
		int color = a.getColor(R.styleable.PageTips_tipsTextColor, Color.BLACK);
		// Read in pixels and applied below with COMPLEX_UNIT_PX; getViewHeight measures with the
		// same value.
		mTextSize = a.getDimension(R.styleable.PageTips_tipsTextSize,10);
		a.recycle();
		
		mTipsItems = new ImageView[mMaxCountInDrawType];
		
		mTipsLayout = new LinearLayout(context);
		mTipsLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTipsLayout.setGravity(Gravity.CENTER);
		mTipsLayout.setLayoutParams( new LinearLayout.LayoutParams(  
				LinearLayout.LayoutParams.MATCH_PARENT,  
				LinearLayout.LayoutParams.MATCH_PARENT
	            ));  
		
		for(int i=0;i<mTipsItems.length;i++)
		{
			ImageView view = new ImageView(mContext);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			int margin = 5;
			lParams.setMargins(margin,0,margin,0);
			view.setLayoutParams(lParams);
			mTipsItems[i]=view;
			// Until setCurrentTip runs, only the first dot shows, and it is highlighted.
			if(i==0)
			{
				mTipsItems[i].setImageResource(mTipsDrawableH);
			}else
			{
				mTipsItems[i].setImageResource(mTipsDrawableN);
				mTipsItems[i].setVisibility(View.GONE);
			}
			mTipsLayout.addView(view);
		}
		
		
		mTextLayout = new TextView(context);
		mTextLayout.setGravity(Gravity.CENTER);
		mTextLayout.setLayoutParams( new LinearLayout.LayoutParams(  
				LinearLayout.LayoutParams.MATCH_PARENT,  
				LinearLayout.LayoutParams.MATCH_PARENT
	            ));  
		mTextLayout.setTextColor(color);
		mTextLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize);
		
		addView(mTipsLayout);
		addView(mTextLayout);
		
		mTipsLayout.setVisibility(View.VISIBLE);
		// Dot mode is the starting state; the text only appears once the page count exceeds the
		// dot limit.
		mTextLayout.setVisibility(View.GONE);
		
	}
	
	/**
	 * Measures one line of text at mTextSize as ceil(descent - ascent) and adds two 5 dp amounts;
	 * for example, ascent -9.3 and descent 2.4 give 12 px plus the two dp conversions.
	 */
	public int getViewHeight(){
		Paint p = new Paint(); 
		p.setTextSize(mTextSize);
		FontMetrics fm = p.getFontMetrics();
		int height = (int) Math.ceil(fm.descent - fm.ascent);
		return height+UIUtility.dip2px(mContext,5)+UIUtility.dip2px(mContext,5);
	}
	
	/**
	 * 显示背景色资源
	 * @param iBgPicId 背景色资源
	 */
	public void setBackGroud(int iBgPicId){
		// -1 keeps the current background but makes it fully transparent instead of replacing it.
		if(iBgPicId == -1){
			getBackground().setAlpha(0);
		}else{
			setBackgroundResource(iBgPicId);
		}
	}
	/**
	 * pageCount is the number of pages and curTip the 1-based current page; above the limit the
	 * text reads e.g. "3/12".
	 */
	public void setCurrentTip(int pageCount,int curTip,boolean transparent)
	{
		if(pageCount>mMaxCountInDrawType)
		{
			if(transparent)
			{
				getBackground().setAlpha(0);
			}else
			{
				getBackground().setAlpha(255);
			}
			mTipsLayout.setVisibility(View.GONE);
			mTextLayout.setVisibility(View.VISIBLE);
			mTextLayout.setText(curTip+"/"+pageCount);
		}else
		{
			if(transparent)
			{
				getBackground().setAlpha(0);
			}else
			{
				getBackground().setAlpha(255);
			}
			// A single page shows neither dots nor text and forces the background transparent,
			// overriding the transparent flag applied just above.
			if(pageCount==1)
			{
				mTipsLayout.setVisibility(View.GONE);
				mTextLayout.setVisibility(View.GONE);
				getBackground().setAlpha(0);
			}else{
				// Dot i uses slot i-1; dots past pageCount are hidden.
				for(int i=1;i<=mMaxCountInDrawType;i++)
				{
					// For example, with the default limit of 8, pageCount 5 and curTip 2 show
					// slots 0 to 4, give slot 1 the selected drawable and hide slots 5 to 7.
					if(i==curTip)
					{
						mTipsItems[i-1].setImageResource(mTipsDrawableH);	
					}else
					{
						mTipsItems[i-1].setImageResource(mTipsDrawableN);
					}
					
					if(i<=pageCount)
					{
						mTipsItems[i-1].setVisibility(View.VISIBLE);
					}else
					{
						mTipsItems[i-1].setVisibility(View.GONE);
					}
				}
				mTipsLayout.setVisibility(View.VISIBLE);
				mTextLayout.setVisibility(View.GONE);
			}
		}
	}

	public void setMaxConntInDrawType(int count)
	{
		mMaxCountInDrawType = count;
	}
	public void setTextColor(int color)
	{
		if(mTextLayout!=null)
		{
			mTextLayout.setTextColor(color);
		}
	}
	public void setTextSize(int size)
	{
		if(mTextLayout!=null)
		{
			mTextLayout.setTextSize(size);
		}
	}
    
	/**
	 * Only stores the new ids; the dots pick them up on the next setCurrentTip call.
	 */
	public void setTipsBgRes(int nres,int hres)
	{
		mTipsDrawableH=hres;
		mTipsDrawableN=nres;
	}
    /**
     * Arguments are in dp and are converted to pixels before padding this view.
     */
    public void setTipsPadding(int l, int t, int r, int b) {
       setPadding(UIUtility.dip2px(mContext,l), UIUtility.dip2px(mContext,t), UIUtility.dip2px(mContext,r), UIUtility.dip2px(mContext,b));
    }

}
