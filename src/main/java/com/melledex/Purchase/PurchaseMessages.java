/*
 * Builds the buy screen from its arguments: either a product id alone, or the shop's product JSON,
 * from which it takes the id and shows the title and price. The buy button starts
 * ActivityPurchaseWebview for a result, passing the product id and the mobile number typed in.
 * Whatever that page returns with data is handed to the host activity, which must implement
 * PurchasePreWebviewResultListener.
 */
package com.melledex.Purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melledex.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The buy screen: the product, a mobile number field and the buy button that opens the payment
 * page; the page's result goes on to the activity.
 */
public class PurchaseMessages extends Fragment {
    String productId;
    EditText mobileInput;

    public static PurchaseMessages forProduct(String productId) {
        return create(productId, null);
    }

    /**
     * forProduct passes only the id and ErrorMessages.forCode only the JSON; both travel in the
     * arguments, so they survive the fragment being recreated.
     */
    static PurchaseMessages create(String productId, String productJson) {
        Bundle args = new Bundle();
        args.putString("product_id", productId);
        args.putString("product_json", productJson);
        PurchaseMessages fragment = new PurchaseMessages();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase, container, false);
        mobileInput = (EditText) view.findViewById(R.id.et_mobile);
        productId = getArguments().getString("product_id");
        // With only an id, the id itself is the text shown.
        String productText = productId;
        String productJson = getArguments().getString("product_json");
        if (productJson != null) {
            try {
                JSONObject product = new JSONObject(productJson);
                // A JSON product replaces the id from the arguments, so the buy button sends the
                // shop's id. If the text is not JSON, or product_id, title or price is missing,
                // the raw JSON is shown instead. An id read before the failing key is kept.
                productId = product.getString("product_id");
                productText = product.getString("title") + " - " + product.getString("price");
            } catch (JSONException e) {
                productText = productJson;
            }
        }
        ((TextView) view.findViewById(R.id.tv_product)).setText(productText);
        view.findViewById(R.id.tv_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityPurchaseWebview.class);
                intent.putExtra("product_id", productId);
                intent.putExtra("mobile_number", mobileInput.getText().toString());
                // Request code 2 comes back in onActivityResult and is passed on to the activity
                // unchanged.
                startActivityForResult(intent, 2);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data intent is dropped whatever its result code, and the result code
        // itself is never passed on.
        if (data != null) {
            ((PurchaseResultDispatcher.PurchasePreWebviewResultListener) getActivity())
                    .onPreWebviewResult(requestCode, data.getStringExtra("purchase_result"), data);
        }
    }
}
