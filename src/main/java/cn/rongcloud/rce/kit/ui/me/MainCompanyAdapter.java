/*
 * A list adapter of companies that marks the one whose id matches the main company id. Every other
 * row shows a button that reports its company to the callback. The list is held by reference, and
 * updateMainCompany changes the marked row and redraws the list.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.List;

/**
 * My companies, one a row: the main one marked, the others with a button to make them main.
 */
public class MainCompanyAdapter extends RecyclerView.Adapter<MainCompanyAdapter.ViewHolder> {

    /**
     * The owner decides what making a company main means, then calls updateMainCompany to reflect
     * it.
     */
    public interface Callback {
        void onSettingClick(CompanyInfo company);
    }

    private final List<CompanyInfo> companies;
    private final Callback callback;
    /**
     * This starts as the staff member's company id and changes only through updateMainCompany.
     */
    private String mainCompanyId;

    public MainCompanyAdapter(StaffInfo staffInfo, List<CompanyInfo> companies, Callback callback) {
        this.mainCompanyId = staffInfo.getCompanyId();
        this.companies = companies;
        this.callback = callback;
    }

    public void updateMainCompany(String companyId) {
        mainCompanyId = companyId;
        // The whole list is redrawn so the old main row gets its button back and the new one loses
        // it.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_item_main_company, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CompanyInfo company = companies.get(position);
        // Each company's id is compared with equals and must not be null. A null main id marks no
        // row as main.
        boolean main = company.getId().equals(mainCompanyId);
        holder.name.setText(company.getName());
        holder.mainLabel.setVisibility(main ? View.VISIBLE : View.GONE);
        // The button and the main label are mutually exclusive, so the main row never offers to
        // become main.
        holder.setting.setVisibility(main ? View.GONE : View.VISIBLE);
        // The listener is rebound on every bind because holders are recycled between rows.
        holder.setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSettingClick(company);
            }
        });
    }

    @Override
    public int getItemCount() {
        return companies.size();
    }

    /**
     * The holder caches the row's three text views so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView mainLabel;
        final TextView setting;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_company_name);
            mainLabel = itemView.findViewById(R.id.tv_company_main);
            setting = itemView.findViewById(R.id.tv_company_set_main);
        }
    }
}
