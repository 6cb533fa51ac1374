package com.eldatia.activity.activity.sleep.alarmClock.intelligenceclock;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.eldatia.activity.util.Logger2;

//右滑解锁控件
public class SlideUnlockView extends View {

    private Paint mPaint, mBackPaint, mLinePaint;

    private Rect mRect;//滑块的触摸区域
    private LinearGradient mBackGradient;//底部条背景渐变
    private LinearGradient mLineGradient;//滑块渐变
    private LinearGradient mGradient;//文字渐变
    private int[] mColors; //渐变颜色
    private Matrix mMatrix; //用于渐变动画
    private int mViewWidth;//控件宽度
    private int mViewHeight;//控件高度
    private String mText;//文字
    private float mDensity;//屏幕像素密度
    private int mCircleRadius;//滑块的半径
    private int swipeThreshold;//松手后触发解锁的滑动距离阈值
    private float downX, downY, lastX;//按下位置与当前位置
    //滑块偏移量
    private float mSlideOffset;
    //边距
    private float mPadding;
    //文字大小、文字起始位置
    private int textSize, textX;
    //可滑动距离
    private int slideDistance;
    private Interpolator mInterpolator;
    /**
     * Velocity floor in px/s. It sets the fling test on release and the slowest animation speed in
     * animateSlide.
     */
    private float minVelocity = 1000.0f;
    //动画效果
    private ValueAnimator mDownAnim;
    //文字渐变的偏移量
    private int gradientOffset;
    private VelocityTracker mVelocityTracker;

    //最大滑动速度
    private int mMaxFlingVelocity;
    //文字渐变动画
    private Handler textAnimHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Message 1 is the only message the loop uses; each run posts the next one, so
            // removeMessages(1) stops it.
            if (msg.what == 1) {
                if (mMatrix == null) {//运用矩阵 高级渐变动画
                    mMatrix = new Matrix();
                }
                //横向平移移动位置
                //移动一次偏移量就能改变着色器的样式，下次绘制的时候，就会按照新的样式去绘制了。
                mMatrix.setTranslate(gradientOffset, 0);
                if (mGradient == null) {
                    Logger2.getInstance().log("mGradient空");
                    mColors = new int[]{Integer.parseInt("#FF787878"), Integer.parseInt("#FF787878"), Integer.parseInt("#FFFFFFFF")};
                    mGradient = new LinearGradient(0, 0, mViewWidth / 2, 0, mColors, new float[]{0, 0.7f, 1}, Shader.TileMode.MIRROR);
                }
                mGradient.setLocalMatrix(mMatrix);
                invalidate();
                //移动偏移量
                gradientOffset += 10;
                //最大到整数最大值的时候归零
                if (gradientOffset >= Integer.MAX_VALUE) {
                    gradientOffset = 0;
                }
                //延时
                textAnimHandler.sendEmptyMessageDelayed(1, 50);
            }
        }
    };
    //监听回调
    private UnlockListener mListener;

    public void setUnlockListener(UnlockListener listener) {
        this.mListener = listener;
    }

    public interface UnlockListener {
        void onUnlock();
    }

    public SlideUnlockView(Context context) {
        this(context, null);
    }

    public SlideUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideUnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SlideUnlockView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Cap passed to computeCurrentVelocity, so a release velocity never exceeds the platform
        // fling maximum.
        mMaxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mInterpolator = new AccelerateDecelerateInterpolator();

        // Being clickable makes super.onTouchEvent return true, so the view keeps getting MOVE and
        // UP after DOWN.
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mDensity = getResources().getDisplayMetrics().density;
        // Placeholder until onMeasure replaces it with a value based on the width.
        slideDistance = 200;

        mText = ">>> 右滑关闭智能唤醒";
        textSize = (int) (12 * mDensity); // 36 px at the 3x density it was drawn for

        textX = 60;
        mSlideOffset = 0;
        gradientOffset = 0;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mBackPaint = new Paint();
        mBackPaint.setAntiAlias(true);
        mLinePaint = new Paint();
        mLinePaint.setTextSize(textSize);
        mLinePaint.setTextAlign(Paint.Align.LEFT);

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Example of the geometry below for a 600x100 view: padding 100/20 = 5, radius
        // (100-10)/2-5 = 40, slideDistance 600-80-20 = 500, threshold 480, textX 150.
        mMatrix = new Matrix();
        mViewWidth = widthSize;
        mViewHeight = heightSize;
        //文字起始位置
        textX = (int) (mViewHeight * 1.5);
        // Integer division happens before the float conversion, so the padding is a whole number
        // of pixels.
        mPadding = mViewHeight / (20);//边界
        mCircleRadius = (int) ((mViewHeight - mPadding * 2) / 2 - mPadding);
        slideDistance = (int) (widthSize - mCircleRadius * 2 - mPadding * 4);//可滑动距离
        //触发解锁的距离阈值
        swipeThreshold = slideDistance - 20;

        //左上右下
        mRect = new Rect((int) mPadding, (int) (mPadding), (int) (mCircleRadius * 2 + mPadding * 2 + 0), (int) (mCircleRadius * 2 + mPadding * 2));

        mColors = new int[]{Color.argb(255, 78, 120, 120), Color.argb(255, 78, 192, 255), Color.argb(255, 255, 255, 255)};
        //文字渐变
        mGradient = new LinearGradient(0, 0, mViewWidth / 2, 0, mColors, new float[]{0, 0.7f, 1}, Shader.TileMode.MIRROR);

        mBackGradient = new LinearGradient(0, 0, 0, (float) (mViewHeight / 2.0), Color.argb(80, 119, 119, 119),
                Color.argb(200, 17, 17, 17), Shader.TileMode.CLAMP);//底部条背景
        mLineGradient = new LinearGradient(0, 0, 0, (float) (mViewHeight / 2.0), Color.argb(80, 78, 192, 255),
                Color.argb(200, 94, 208, 255), Shader.TileMode.CLAMP);//滑块背景

        mBackPaint.setShader(mBackGradient);
        mPaint.setShader(mLineGradient);

        // Remove first so that repeated measure passes keep a single shimmer loop instead of
        // starting parallel ones.
        textAnimHandler.removeMessages(1);
        textAnimHandler.sendEmptyMessageDelayed(1, 50);

    }

    @Override
    protected void onDetachedFromWindow() {
        textAnimHandler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //设置内边背景
        canvas.drawRoundRect(new RectF(mPadding, mPadding, mViewWidth - mPadding, mViewHeight - mPadding), (float) ((mViewHeight - mPadding * 2) / 2.0), (float) ((mViewHeight - mPadding * 2) / 2.0), mBackPaint);


        //设置文字
        mLinePaint.setShader(mGradient);
        Paint.FontMetrics fm = mLinePaint.getFontMetrics();
        float top = fm.top;//基线到字体上边框的距离
        float bottom = fm.bottom;//基线到字体下边框的距离
        // Centers the text vertically. fm.top is negative, so with height 100, top -38 and bottom
        // 10 the baseline is 50+19-5 = 64.
        int baseLineY = (int) (mViewHeight / 2 - top / 2 - bottom / 2);
        canvas.drawText(mText, textX, baseLineY, mLinePaint);

        //绘制能滑动的滑块内容
        //                 X   Y  半径   画笔
        canvas.drawCircle(mCircleRadius + mSlideOffset + mPadding * 2, mViewHeight / 2, mCircleRadius, mPaint);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger2.getInstance().log("" + event.getAction());

        // Events are handled while the stored down point lies inside the resting knob. Otherwise
        // only the shimmer is restarted on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN || mRect.contains((int) downX, (int) downY)) {
            trackVelocity(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    lastX = downX;
                    // The shimmer stays off during the drag so that it does not fight the fading
                    // text.
                    textAnimHandler.removeMessages(1);
                    Logger2.getInstance().log("按下");
                    break;
                case MotionEvent.ACTION_MOVE:
                    Logger2.getInstance().log("移动");
                    lastX = event.getX();
                    if (lastX > downX) {
                        //滑块移动距离 px
                        int alpha = (int) (255 - (lastX - downX) * 3 / mDensity);
                        if (alpha > 1) {
                            mLinePaint.setAlpha(alpha);//改变文字透明度
                        } else {
                            mLinePaint.setAlpha(0);
                        }
                        //当 超出设定距离 时，直接设定滑动到最高点  px
                        if (((lastX - downX)) > slideDistance) {
                            // Clamping lastX as well keeps the distance measured on release equal
                            // to slideDistance.
                            lastX = downX + slideDistance;
                            mSlideOffset = slideDistance;
                        } else {
                            mSlideOffset = (int) (lastX - downX);
                        }

                    } else {
                        // A leftward drag pins the knob at its start.
                        lastX = downX;
                        mSlideOffset = 0;
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    Logger2.getInstance().log("抬起或超出");
                    // Units of 1000 give px/s, the same unit as minVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getXVelocity();
                    Logger2.getInstance().log("速度" + velocity);
                    // The fling test needs an X velocity above 2000 px/s. A leftward fling is
                    // negative and never passes.
                    if ((lastX - downX) > swipeThreshold || (velocity / 2.0f) > minVelocity) {
                        animateSlide(lastX - downX, slideDistance, velocity, true);
                    } else {
                        animateSlide(lastX - downX, 0, velocity, false);
                        // The shimmer restarts only on the snap-back path; after an unlock it
                        // stays stopped.
                        textAnimHandler.sendEmptyMessageDelayed(1, 50);
                    }
                    // Released after the velocity is read; the next DOWN gets a fresh tracker from
                    // trackVelocity.
                    releaseVelocityTracker();
                    break;
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                textAnimHandler.sendEmptyMessageDelayed(1, 50);
            }
        }
        return super.onTouchEvent(event);
    }

    private ValueAnimator animator;

    private void animateSlide(float currentOffset, float finalOffset, float velocity, final boolean unlock) {
        // The floor also keeps the duration finite and positive. A negative velocity from a
        // leftward release is raised to 1000.
        if (velocity < minVelocity) {
            velocity = minVelocity;
        }
        // Example: from 300 to 500 at 1000 px/s gives 200*1000/1000 = 200 ms.
        int duration = (int) (Math.abs(finalOffset - currentOffset) * 1000 / velocity); //动画持续时间
        animator = ValueAnimator.ofFloat(currentOffset, finalOffset);
        //添加动画更新监听
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSlideOffset = (float) animation.getAnimatedValue();
                // Same fade formula as during a drag, so the text fades back in as the knob
                // returns.
                int alpha = (int) (255 - mSlideOffset * 3 / mDensity);
                if (alpha > 1) {
                    mLinePaint.setAlpha(alpha);
                } else {
                    mLinePaint.setAlpha(0);
                }
                invalidate();
            }
        });
        //动画持续时间
        animator.setDuration(duration);
        animator.setInterpolator(mInterpolator);
        //动画结束监听
        if (unlock) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger2.getInstance().log("解锁");
                    //播放后完成的回调，
                    if (mListener != null) {
                        mListener.onUnlock();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        animator.start();
    }

    /**
     * 速度跟踪
     */
    private void trackVelocity(MotionEvent event) {
        // Created lazily on the first tracked event, because releaseVelocityTracker sets the field
        // back to null.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
