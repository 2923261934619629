/*
 * Wraps another spinner adapter and puts a prompt row in front of its items, so every delegate
 * index is shifted up by EXTRA. For position 0 it returns an inflated prompt view, a null item, an
 * id of -1 and a disabled row, while every other position is sent to the delegate at position -
 * EXTRA. Data-set observers are registered on the delegate, so the delegate's change notifications
 * reach the spinner directly.
 */
package com.jalrorio.access.mobileflm.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * This class is used to display the spinner without anything selected.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {
    /**
     * Number of prompt rows placed before the delegate's items; every index translation subtracts
     * it.
     */
    protected static final int EXTRA = 1;
    protected SpinnerAdapter delegate;
    protected Context context;
    protected int nothingSelectedLayout;
    /**
     * When this is -1, getDropDownView shows a blank View for the prompt row instead of inflating
     * a layout.
     */
    protected int nothingSelectedDropDownLayout;
    protected LayoutInflater inflater;

    /**
     * @param spinnerAdapter   wrapped Adapter.
     * @param nothingSelectedLayout layout for nothing selected.
     * @param nothingSelectedDropDownLayout layout for nothing selected in DropDownWindow, or -1 for an empty view.
     * @param context context used for inflating layouts
     */
    public NothingSelectedSpinnerAdapter(
            SpinnerAdapter spinnerAdapter,
            int nothingSelectedLayout,
            int nothingSelectedDropDownLayout,
            Context context) {
        this.delegate = spinnerAdapter;
        this.context = context;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.nothingSelectedDropDownLayout = nothingSelectedDropDownLayout;
        // Built once from the constructor's context and shared by both inflate helpers.
        inflater = LayoutInflater.from(this.context);
    }

    public NothingSelectedSpinnerAdapter(
            SpinnerAdapter delegate,
            int nothingSelectedLayout,
            Context context) {
        // Passes -1 as the drop-down layout, so the prompt row appears blank in the drop-down
        // list.
        this(delegate, nothingSelectedLayout, -1, context);
    }

    protected View inflateDropDownPrompt(ViewGroup parent) {
        return inflater.inflate(nothingSelectedDropDownLayout, parent, false);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, which is what keeps the
        // prompt row from being picked.
        return false;
    }

    protected View inflateNothingSelectedView(ViewGroup parent) {
        return inflater.inflate(nothingSelectedLayout, parent, false);
    }

    @Override
    public int getCount() {
        int count = delegate.getCount();
        // An empty delegate gives 0 rather than 1, so the prompt is not shown as a lone row. With
        // 3 delegate items the spinner sees 4 rows.
        return count == 0 ? 0 : count + EXTRA;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if(position == 0) {
            return  nothingSelectedDropDownLayout == -1? new View(context) : inflateDropDownPrompt(parent);
        }

        // The recycled view is not passed on, because getViewTypeCount reports one type, so
        // convertView could be an inflated prompt view; the delegate always builds a fresh view.
        return delegate.getDropDownView(position - EXTRA, null, parent);
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : delegate.getItem(position - EXTRA);
    }

    @Override
    public long getItemId(int position) {
        // The prompt row gets 0 - EXTRA = -1. Position 2 gets the delegate's id for its item 1.
        return position >= EXTRA ? delegate.getItemId(position - EXTRA) : position - EXTRA;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return inflateNothingSelectedView(parent);
        }

        return delegate.getView(position - EXTRA, null, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Prompt rows and delegate rows share this single view type, which is why getView and
        // getDropDownView never hand convertView to the delegate.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Follows the delegate, which agrees with getCount returning 0 when the delegate has no
        // items.
        return delegate.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the prompt row at position 0 is disabled; every delegate row stays selectable.
        return position != 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        delegate.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        delegate.unregisterDataSetObserver(dataSetObserver);
    }
}
