/*
 * Feeds a list of Mgyu666User accounts to an Android list view, one row per account, each showing
 * its account string and a close button. getView reuses rows through a ViewHolder kept as the view
 * tag. It also tags each close button with that row's account, so one shared click listener can
 * tell which account was clicked.
 */
package app.talralor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritedex.sdk.model.Mgyu666User;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {
    private Context context;
    private List<Mgyu666User> accounts = new ArrayList<Mgyu666User>();
    private View.OnClickListener clickListener;

    public AccountListAdapter(Context context, List<Mgyu666User> accounts) {
        this.context = context;
        setAccounts(accounts);
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions at or past the end yield null instead of throwing, and getView then falls back
        // to a blank user.
        if (i >= accounts.size()) {
            return null;
        }
        return accounts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when the list above it changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getIdentifier(context, "layout", "sdk_account_login_item"), null);
            holder.accountText = convertView.findViewById(ResourceUtil.getIdentifier(context, "id", "sdk_login_item_txt_account"));
            holder.closeButton = convertView.findViewById(ResourceUtil.getIdentifier(context, "id", "sdk_login_item_btn_close"));
            // The listener is attached only when a row is first inflated, and recycled rows keep
            // the one set then. setClickListener must therefore be called before the list first
            // renders.
            holder.closeButton.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Mgyu666User account = (Mgyu666User) getItem(position);
        if (account != null) {
            holder.accountText.setText(account.getAccount());
            holder.closeButton.setTag(account);
        } else {
            // A fresh empty user replaces any account left on a recycled button, so the listener
            // never gets the previous row's account.
            Mgyu666User blank = new Mgyu666User();
            holder.closeButton.setTag(blank);
        }
        return convertView;
    }

    class ViewHolder {
        TextView accountText;
        ImageButton closeButton;
    }

    public void setAccounts(List<Mgyu666User> accounts) {
        // Keeps the caller's list itself and maps null to an empty list, so getCount never sees
        // null. The view is not refreshed here; callers call notifyDataSetChanged.
        this.accounts = (accounts == null ? new ArrayList<Mgyu666User>() : accounts);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
