/*
 * Supplies the rows of the navigation drawer: nine fixed entries with icon and title, plus a
 * trailing text row with the app and database version. The list is built once in the constructor
 * and kept in its own items field. getCount, getItem and getView read that field instead of the
 * ArrayAdapter storage, and setItems replaces it and redraws.
 */
package com.dordavik.gynbus.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.classes.DrawerMenuItem;
import com.dordavik.gynbus.classes.DrawerMenuItemText;
import com.dordavik.gynbus.util.Installation;

import java.util.ArrayList;

public class DrawerMenuAdapter extends ArrayAdapter<DrawerMenuItem> {
	/**
	 * Stands in for the superclass list, which stays empty because the constructor passes no
	 * objects.
	 */
	private ArrayList<DrawerMenuItem> items = new ArrayList<DrawerMenuItem>();
	private Context ctx;
	private LayoutInflater inflater;

	public DrawerMenuAdapter(Context ctx) {
		super(ctx, 0);
		this.ctx = ctx;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		populateMenu();
	}

	@SuppressWarnings("deprecation")
	private void populateMenu(){
		ArrayList<DrawerMenuItem> myItems = new ArrayList<>();

		// ids and idsStrings are paired by index, so both arrays must keep the same length and
		// order; the loop runs over ids.length.
		Integer[] ids = new Integer[] {
				R.drawable.ic_favoritos_drawer,
				R.drawable.ic_linhas_drawer,
				R.drawable.ic_mapa_drawer,
				R.drawable.ic_tabela_drawer,
				R.drawable.ic_pesquisa_drawer,
				R.drawable.ic_contato_drawer,
				R.drawable.ic_sobre_drawer,
				R.drawable.ic_desenvolvimento_drawer,
				R.drawable.ic_configuracao_drawer
		};

		Integer[] idsStrings = new Integer[] {
				R.string.main_menu_ttl_favoritos,
				R.string.main_menu_ttl_linhas,
				R.string.main_menu_ttl_mapas,
				R.string.main_menu_ttl_tabela,
				R.string.main_menu_ttl_pesquisas,
				R.string.main_menu_ttl_contato,
				R.string.menu_ttl_about,
				R.string.menu_ttl_develop,
				R.string.main_menu_ttl_configuracoes,
		};

		for (int i = 0; i < ids.length; i++) {
			myItems.add(new DrawerMenuItem(ids[i], idsStrings[i], i));
		}

		// If the package lookup throws, the version row is skipped and only the nine entries are
		// shown.
		try {
			PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			int databaseVersion = Installation.getDatabaseVersionID(getContext());
			StringBuilder versionText = new StringBuilder();
			// Joins the package versionName and the database version id, for example versionName
			// "2.1" and id 14 give "Versão 2.1.14".
			versionText.append("Versão ").append(String.format("%s.%d",
					pInfo.versionName, databaseVersion));

			// Its index is myItems.size(), 9 after the nine entries, so it always sits last.
			myItems.add(new DrawerMenuItemText(versionText.toString(), myItems.size()));
		} catch (PackageManager.NameNotFoundException e) { }

		setItems(myItems);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DrawerMenuItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerMenuItem item = this.items.get(position);

		View v = convertView;

		// A recycled row keeps its earlier state, so every branch below sets visibility, content
		// and background again.
		if(v == null){
			v = inflater.inflate(R.layout.drawer_menu_row_layout, parent, false);
		}

		ImageView icon = (ImageView) v.findViewById(R.id.main_menu_cell_imgbutton);
		TextView text = (TextView) v.findViewById(R.id.main_menu_cell_text);

		if (item instanceof DrawerMenuItemText) {
			icon.setVisibility(View.GONE);
			text.setText(((DrawerMenuItemText)item).getText());
		}else {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(this.items.get(position).getIconId());
			text.setText(this.items.get(position).getTextId());
		}

		// Positions 5 and up (contact, about, development, settings and the version row) get the
		// submenu background; the first five get the main one.
		if (position > 4) {
			v.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.drawer_submenu_bg_selector));
		}else {
			v.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.drawer_menu_bg_selector));
		}
		return v;
	}

	public void setItems(ArrayList<DrawerMenuItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}
}
