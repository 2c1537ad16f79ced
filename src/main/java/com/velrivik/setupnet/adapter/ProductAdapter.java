/*
 * Shows a sectioned product list in a RecyclerView, where title rows and product rows share one
 * TBProduct list. getItemViewType marks items whose isTitle() is true as type 0 and the rest as
 * type 1. getLayoutId and the ClassifyHolder constructor use that type to pick a layout and look
 * up only the views that layout has. bindHolder checks the type again and maps known Chinese
 * category names or English product names to localized strings. For product rows it also loads the
 * image with Glide.
 */
package com.velrivik.setupnet.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrivik.base.view.linkrecycleview.RvAdapter;
import com.velrivik.base.view.linkrecycleview.RvHolder;
import com.velrivik.base.view.linkrecycleview.RvListener;
import com.velrivik.tsmart.cloud.entity.TBProduct;
import com.velrivik.tsmart.setupnet.R;

import java.util.List;

public class ProductAdapter extends RvAdapter<TBProduct> {

    public ProductAdapter(Context context, List<TBProduct> list, RvListener rvListener) {
        super(context, list, rvListener);
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Any type other than 0 gets the product-detail layout, so the two values from
        // getItemViewType map one-to-one onto the two layouts.
        return viewType == 0 ? R.layout.item_product_title : R.layout.net_item_product_detail;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a section title and 1 is a product. The same numbers drive getLayoutId, the
        // holder constructor and bindHolder, so all four places must agree.
        return list.get(position).isTitle() ? 0 : 1;
    }

    @Override
    protected RvHolder getHolder(View itemView, int viewType) {
        return new ClassifyHolder(itemView, viewType, listener);
    }

    public class ClassifyHolder extends RvHolder<TBProduct> {
        TextView tvCity;
        TextView tvTitle;
        ImageView avatar;

        public ClassifyHolder(View itemView, int viewType, RvListener rvListener) {
            super(itemView, viewType, rvListener);

            // Only the views present in the chosen layout are looked up: for a title holder tvCity
            // and avatar stay null, and for a product holder tvTitle does.
            switch (viewType) {
                case 0:
                    tvTitle = itemView.findViewById(R.id.tv_product_title);
                    break;
                case 1:
                    tvCity = itemView.findViewById(R.id.tv_product_name);
                    avatar = itemView.findViewById(R.id.iv_product_image);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void bindHolder(TBProduct tbProduct, int position) {
            // The type is recomputed from the bound position and matches the type the holder was
            // built for, so each branch uses only fields its constructor looked up.
            switch (ProductAdapter.this.getItemViewType(position)) {
                case 0:
                    String cityName = tbProduct.getName();
                    // Title names are matched against fixed Chinese category names, and unmatched
                    // names are shown as received; a null name would throw in this String switch.
                    switch(cityName){
                        case "冰箱":
                            tvTitle.setText(mContext.getString(R.string.refrigerator));
                            break;
                        case "其他":
                            tvTitle.setText(mContext.getString(R.string.net_washing_machine));
                            break;
                        case "空调":
                            tvTitle.setText(mContext.getString(R.string.net_air_conditioner));
                            break;
                        case "风扇":
                            tvTitle.setText(mContext.getString(R.string.net_fan));
                            break;
                        case "烤箱":
                            tvTitle.setText(mContext.getString(R.string.net_oven));
                            break;
                        default:
                            tvTitle.setText(cityName);
                    }
                    break;

                case 1:
                    String productName = tbProduct.getName();
                    // Product rows match exact, case-sensitive English names; any other name, for
                    // example "fan" in lower case, is shown unchanged.
                    switch(productName){
                        case "UGT smart Fridge":
                            tvCity.setText(mContext.getString(R.string.net_ugt_smart_fridge));
                            break;
                        case "Washing Machine":
                            tvCity.setText(mContext.getString(R.string.net_washing_machine));
                            break;
                        case "Air Conditioner":
                            tvCity.setText(mContext.getString(R.string.net_air_conditioner));
                            break;
                        case "Fan":
                            tvCity.setText(mContext.getString(R.string.net_fan));
                            break;
                        case "Oven":
                            tvCity.setText(mContext.getString(R.string.net_oven));
                            break;
                        default:
                            tvCity.setText(productName);
                    }

                    // The same default drawable serves as the placeholder while loading and as the
                    // fallback if the load fails, so a recycled row shows it rather than the
                    // previous product's image.
                    int error = R.drawable.add_equipmentdefault_image;
                    Glide.with(mContext)
                            .load(tbProduct.getImage())
                            .apply(RequestOptions.errorOf(error))
                            .apply(RequestOptions.placeholderOf(error))
                            .into(avatar);
                    break;

                default:
                    break;
            }


        }
    }
}
