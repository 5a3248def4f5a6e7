/*
 * Product recommendation card in chat. setMessage Base64-decodes the message into JSON, maps it to
 * RecommendCommodityItem, and shows the image, name and tag chips. A click opens the product
 * detail page. Any exception along the way is caught and hides the whole card.
 */
package cn.sytalor.south.module.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.core.util.CoreGsonUtil;
import cn.sytalor.photo.util.PhotoGlideUtil;
import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.wind.lib.basic.http.resp.RecommendCommodityItem;
import cn.sytalor.south.wind.lib.basic.util.H5PageQuickJumpUtil;
import cn.sytalor.south.wind.lib.basic.widget.AutoWrapAndLocateLayout;

/**
 * 商品推荐
 */
public class ChatItemLayout_RecommendCommodity extends RelativeLayout {

    private Context context;
    private ImageView ivCommodity;
    private TextView tvName;
    private AutoWrapAndLocateLayout awl;
    /**
     * Created lazily by initFlater the first time a label needs tag views, then reused.
     */
    private LayoutInflater mInflater;

    private void initFlater() {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }
    }

    public ChatItemLayout_RecommendCommodity(Context context) {
        super(context);
        init(context);
    }

    public ChatItemLayout_RecommendCommodity(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatItemLayout_RecommendCommodity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.widget_layout_chat_recommend_commodity, this, true);
        ivCommodity = (ImageView) findViewById(R.id.ivCommodity);
        tvName = (TextView) findViewById(R.id.tvCommodityName);
        awl = (AutoWrapAndLocateLayout) findViewById(R.id.awlTag);
    }

    public void setMessage(Activity activity, String message) {
        try {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which the catch
            // below handles. new String uses the platform default charset.
            RecommendCommodityItem commodityItem = CoreGsonUtil.json2bean(new String(Base64.decode(message, Base64.DEFAULT)), RecommendCommodityItem.class);
            if (commodityItem != null) {
                // A missing image URL shows a local placeholder instead.
                if (!TextUtils.isEmpty(commodityItem.getImgUrl())) {
                    PhotoGlideUtil.loadRoundImage(
                            context,
                            commodityItem.getImgUrl(),
                            ivCommodity
                    );
                } else {
                    ivCommodity.setImageResource(R.drawable.default_no_photo);
                }
            }

            // Passes the item's id and column id, with null as the third argument.
            this.setOnClickListener(v -> H5PageQuickJumpUtil.jumpGoodsDetailPage(activity, commodityItem.getId(), null, commodityItem.getColumnId()));

            // If parsing produced null, this dereference throws and the catch block hides the
            // card.
            tvName.setText(commodityItem.getName());
            // Cleared first so a reused view does not collect tags from earlier messages.
            awl.removeAllViews();
            if (!TextUtils.isEmpty(commodityItem.getLabel())) {
                initFlater();
                // Splits on the full-width "；", not ASCII ";". Example: "A；B" gives two chips,
                // while "A;B" gives one chip with the whole text. Empty segments between
                // separators still produce chips; trailing ones are dropped by split.
                if (commodityItem.getLabel().contains("；")) {
                    String[] strings = commodityItem.getLabel().split("；");
                    for (String s : strings) {
                        if (s != null) {
                            // Inflated with a null parent, so the tag layout's own root layout
                            // params are not applied and awl supplies its own on addView.
                            TextView tv = (TextView) mInflater.inflate(R.layout.layout_commodity_tag, null);
                            tv.setText(s);
                            awl.addView(tv);
                        }
                    }
                } else {
                    TextView tv = (TextView) mInflater.inflate(R.layout.layout_commodity_tag, null);
                    tv.setText(commodityItem.getLabel());
                    awl.addView(tv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Hiding the card is the only response to a failure.
            this.setVisibility(GONE);
        }

    }
}
