/*
 * Draws a fixed 200 by 200 pixel color wheel: a disc filled by a sweep gradient, with a smaller
 * disc in the selected color over its middle. A move or release turns the finger's angle around
 * the center into a fraction of a turn. The two neighbouring gradient colors are blended for that
 * fraction, and the result paints the center disc and goes to the listener.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CiColorPickerView extends View {
    

    /**
     * Float value of pi used to turn the atan2 angle into a fraction of a full turn.
     */
    private static final float PI = 3.1415926f;

    private Paint mPaint;
    private Paint mSelectedColorPaint;
    private int[] mColors;
    private float mRadius;
    /**
     * 记录一下圆圈范围的矩形
     */
    private RectF mRectOval;
    
    /**
     * The center offsets are half of the fixed 200-pixel measured size, and CENTER_X, 100, is also
     * the outer disc's radius; CENTER_RADIUS serves only as the gradient paint's stroke width.
     */
    private static final int CENTER_X = 100;
    private static final int CENTER_Y = 100;
    private static final int CENTER_RADIUS = 32;
    
    /**
     * 颜色改变时的回调函数
     */
    private OnColorChangedListener mColorChangeListener = null;

    /**
     * 取得的颜色发生改变的接口
     */
    public interface OnColorChangedListener{
    	void colorChanging(int newColor);
    }
    
    /**
     * 安装监听函数
     * @param listener
     */
    public void setColorChangeListener(OnColorChangedListener listener){
    	mColorChangeListener = listener;
    }
    
    public CiColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CiColorPickerView(Context context, OnColorChangedListener listener, int initColor) {
        super(context);
        mColorChangeListener = listener;
        initView();
        setInitColor(initColor);
    }

    
    public void setInitColor(int initColor){
        mSelectedColorPaint.setColor(initColor);
        invalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, because the drawing and touch math assume exactly
        // this size.
        setMeasuredDimension(200, 200);
    }
    
    private void initView() {
        // Eight stops spread evenly around the turn give seven segments of 1/7 each; the gradient
        // and getColorByUnit use the same array and both start at the positive x axis, so the
        // picked color matches the drawn one.
        mColors = new int[] { 0xFFFFFFFF, 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0x00000000};

        // Centered on the origin, because onDraw moves the canvas origin to the view's center
        // before drawing.
        Shader shader = new SweepGradient(0, 0, mColors, null);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(shader);
        mPaint.setStrokeWidth(CENTER_RADIUS);

        mSelectedColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedColorPaint.setColor(0xFF0000FF);
        mSelectedColorPaint.setStrokeWidth(5);

        
        // Works out to 100 minus half of the 32 stroke, which is 84.
        mRadius = (float) (CENTER_X - mPaint.getStrokeWidth() * 0.5);

        mRectOval = new RectF(-mRadius, -mRadius, mRadius, mRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        
        canvas.translate(CENTER_X, CENTER_Y);
        // Both discs are drawn around the moved origin: the gradient disc with radius 100, then
        // the selected-color disc with radius 50.
        canvas.drawCircle(0, 0, CENTER_X, mPaint);
        canvas.drawCircle(0, 0, CENTER_X/2, mSelectedColorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - CENTER_X;
        float y = event.getY() - CENTER_Y;

        // Down does nothing, and move falls through to up, so the color follows the finger and is
        // set once more on release; returning true keeps the gesture's later events coming.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	break;
        case MotionEvent.ACTION_MOVE:
            
        case MotionEvent.ACTION_UP:
            /**
             * 在此处只更新颜色
             */
            int color = getColorByPosition(x, y);
            mSelectedColorPaint.setColor(color);
            if(mColorChangeListener != null){
            	mColorChangeListener.colorChanging(color);
            }
            this.invalidate();
            break;
        }
        return true;
    }

    private int getColorAve(int nSrcColor, int nDstColor, float fUnit) {
        // Blends one channel linearly; for example, 255 towards 0 at 0.25 gives round(-63.75) +
        // 255 = -64 + 255 = 191.
        int nVal = Math.round((nDstColor - nSrcColor) * fUnit) + nSrcColor;
        return nVal;
    }
    
    private int getColorByUnit(int colors[], float fUnit) {
        if (fUnit <= 0) {
            return colors[0];
        }
        if (fUnit >= 1) {
            return colors[colors.length - 1];
        }
        // Spreads the fraction over the segments: with 8 colors, 0.5 gives p = 3.5, so index 3 and
        // a half-way blend of colors 3 and 4. The range checks above keep index + 1 no higher than
        // 7.
        float p = fUnit * (colors.length - 1);
        int nIndex = (int) p;
        p -= nIndex;

        int nSrcColor = colors[nIndex];
        int nDstColor = colors[nIndex + 1];

        int nColorA = getColorAve(Color.alpha(nSrcColor), Color.alpha(nDstColor), p);
        int nColorR = getColorAve(Color.red(nSrcColor), Color.red(nDstColor), p);
        int nColorG = getColorAve(Color.green(nSrcColor), Color.green(nDstColor), p);
        int nColorB = getColorAve(Color.blue(nSrcColor), Color.blue(nDstColor), p);

        return Color.argb(nColorA, nColorR, nColorG, nColorB);
    }
    
    private int getColorByPosition(float x, float y) {
        // With y pointing down, a point right of center gives 0 and one straight below gives 0.25;
        // a point above gives -0.25, and adding 1 turns that into 0.75.
        float fPos = (float) Math.atan2(y, x);
        float fUnit = fPos / (2 * PI);
        if (fUnit < 0) {
            fUnit += 1;
        }
        return getColorByUnit(mColors, fUnit);
    }
}
