/*
 * Builds a title bar from a layout resource holding a left icon, a title text, a button and a
 * right icon, configured through TitleBarView styled attributes. The constructor only reads those
 * attributes into fields. onFinishInflate later finds the child views and pushes the stored values
 * through the public setters, so the fields carry the values between the two steps. Clicks on the
 * three clickable children are forwarded to whichever callback is stored at click time, so
 * callbacks may be registered before or after the views are set up.
 */
package com.dalvenix.xhdl.dnlowpressuree.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.R;

/**
 * Function:  标题栏页面控件
 */
public class TitleBarView extends RelativeLayout {

    //图标
    private ImageView ivReturn;
    //标题文字
    private TextView tvText;
    //按钮
    private Button tvDeviceName;
    //右侧图标
    private ImageView ivRightIcon;
    //右侧图标资源id
    private int rightResourceId;
    //右侧图标是否显示
    private boolean rightResourceVisible;
    //标题文字
    private String titleContent;
    //图标资源id
    private int resourceId;
    //图标是否显示
    private boolean imageVisible;
    //按钮文字
    private String deviceName;
    //按钮是否显示
    private boolean deviceVisible;
    //按钮点击事件
    private OnButtonClickListener buttonClickListener;
    //图标点击事件
    private OnImageClickListener imageClickListener;
    //右侧图标点击事件
    private OnRightImageClickListener rightImageClickListener;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here with null attributes and style 0, so every default
     * below comes from the fallbacks passed to the TypedArray getters.
     */
    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaches the inflated children directly to this RelativeLayout, which is why
        // findViewById on this view can find them later.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar_view, this, true);

        //按 TitleBarView 样式属性的下标读取
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        titleContent = typedArray.getString(R.styleable.TitleBarView_titleContent);
        // -1 is the fallback when the attribute is absent, for both the left and the right icon
        // ids.
        resourceId = typedArray.getResourceId(R.styleable.TitleBarView_ivResource, -1);
        rightResourceId = typedArray.getResourceId(R.styleable.TitleBarView_rightResource, -1);
        // The left icon is shown unless the XML turns it off, while the button and the right icon
        // stay hidden unless the XML turns them on.
        imageVisible = typedArray.getBoolean(R.styleable.TitleBarView_imageVisible, true);
        deviceName = typedArray.getString(R.styleable.TitleBarView_deviceName);
        deviceVisible = typedArray.getBoolean(R.styleable.TitleBarView_deviceVisible, false);
        rightResourceVisible = typedArray.getBoolean(R.styleable.TitleBarView_rightResourceVisible, false);
        // Recycled once every value is copied into fields; the array must not be read after this.
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        // Child lookup happens here rather than in the constructor; the framework calls this
        // method after inflating this view from a layout.
        super.onFinishInflate();
        //寻找控件
        ivReturn = findViewById(R.id.iv_return);
        tvText = findViewById(R.id.tv_bar_text);
        tvDeviceName = findViewById(R.id.tv_device_name);
        ivRightIcon = findViewById(R.id.iv_right_icon);

        //设置属性
        setTitleContent(titleContent);
        setImageVisible(imageVisible);
        setIvResource(resourceId);
        // Runs before setDeviceVisible, yet the text still applies because deviceVisible already
        // holds the XML value read in the constructor.
        setDeviceName(deviceName);
        setDeviceVisible(deviceVisible);
        // Reads the rightResourceVisible field, which only the constructor sets;
        // setRightResourceVisible changes the view's visibility but not that field.
        setIvRightResource(rightResourceId);
        setRightResourceVisible(rightResourceVisible);

    }

    /**
     * 设置右边图标显示
     *
     * @param isVisible
     */
    public void setRightResourceVisible(boolean isVisible) {
        // The null check makes calls made before onFinishInflate do nothing.
        if (ivRightIcon != null) {
            ivRightIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);

            // Hiding returns before a listener is attached, but a listener attached by an earlier
            // visible call stays on the view.
            if (!isVisible) {
                return;
            }

            ivRightIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is read on each click, so a null callback makes the click do
                    // nothing.
                    if (rightImageClickListener != null) {
                        rightImageClickListener.onRightImageClickListener();
                    }
                }
            });
        }
    }

    /**
     * 设置右边图标的资源
     *
     * @param rightResource
     */
    private void setIvRightResource(int rightResource) {
        if (ivRightIcon != null && rightResourceVisible) {
            ivRightIcon.setImageResource(rightResource);
        }
    }

    /**
     * 设置按钮的文本信息
     *
     * @param deviceName
     */
    public void setDeviceName(String deviceName) {
        // This checks the deviceVisible field, which the XML attribute and setDeviceVisible set, so
        // text set while the button is hidden is dropped.
        if (deviceVisible) {
            tvDeviceName.setText(deviceName);
        }
        // Attached on every call, replacing the button's previous click listener, whether or not
        // the text was applied.
        tvDeviceName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick();
                }
            }
        });
    }

    /**
     * Enables or disables clicks on the button without changing its visibility.
     */
    public void setDeviceNameEnable(boolean bo) {
        tvDeviceName.setEnabled(bo);
    }

    /**
     * 设置按钮是否显示
     *
     * @param isVisible
     */
    public void setDeviceVisible(boolean isVisible) {
        // Stored so that later setDeviceName calls know whether to apply their text.
        deviceVisible = isVisible;
        tvDeviceName.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置字符类型的标题内容
     *
     * @param titleContent
     */
    public void setTitleContent(String titleContent) {
        tvText.setText(titleContent);
    }

    /**
     * 设置字符资源的标题内容
     *
     * @param titleContent
     */
    public void setTitleContent(int titleContent) {
        // The int is a string resource id, not a number to display.
        tvText.setText(titleContent);
    }

    /**
     * 设置图标的资源
     *
     * @param resource
     */
    public void setIvResource(int resource) {
        ivReturn.setImageResource(resource);
    }

    /**
     * 设置图标是否显示
     *
     * @param isVisible
     */
    public void setImageVisible(boolean isVisible) {
        ivReturn.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        // Same early return as for the right icon: hiding keeps any listener attached earlier.
        if (!isVisible) {
            return;
        }

        ivReturn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageClickListener != null) {
                    imageClickListener.onImageClickListener();
                }
            }
        });
    }

    /**
     * 设置图标回调监听方法
     * @param imageClickListener
     */
    public void setOnImageClickListener(OnImageClickListener imageClickListener) {
        // Takes effect on the next click without reattaching, since the attached listener reads
        // this field.
        this.imageClickListener = imageClickListener;
    }

    /**
     * Callback for the left icon, fired only once setImageVisible(true) has attached its click
     * handler.
     */
    public interface OnImageClickListener {
        /**
         * 图标回调监听接口
         */
        void onImageClickListener();
    }

    /**
     * 设置按钮回调监听方法
     * @param buttonClickListener
     */
    public void setOnButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Callback for the button, reached through the listener that setDeviceName attaches.
     */
    public interface OnButtonClickListener {
        /**
         * 按钮回调监听接口
         */
        void onButtonClick();
    }

    /**
     * 设置右侧图标回调监听方法
     * @param rightImageClickListener
     */
    public void setOnRightImageClickListener(OnRightImageClickListener rightImageClickListener) {
        this.rightImageClickListener = rightImageClickListener;
    }

    /**
     * Callback for the right icon, fired only once setRightResourceVisible(true) has attached its
     * handler.
     */
    public interface OnRightImageClickListener {
        /**
         * 右侧图标回调监听接口
         */
        void onRightImageClickListener();
    }
}
