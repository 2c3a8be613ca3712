// Stand-in for AndroidPicker's AddressPicker: province, city (and county) wheels over the areas in raw resource
// address_data ("code name" lines); mode 0 picks province/city/county, mode 1 province/city.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.view.View;
import com.github.gzuliyujiang.wheelpicker.entity.AddressEntity;
import com.github.gzuliyujiang.wheelpicker.widget.Wheel;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AddressPicker extends PickerDialog {
    public interface OnAddressPickedListener {
        void onAddressPicked(AddressEntity province, AddressEntity city, AddressEntity county);
    }

    private final List<AddressEntity> provinces = new ArrayList<>();
    private final Wheel provinceWheel, cityWheel, countyWheel;
    private OnAddressPickedListener listener;

    public AddressPicker(Activity activity) {
        super(activity);
        // The areas come from this raw text resource, unlike AndroidPicker, which by default reads
        // its address data as JSON from the app's assets through an address loader and parser.
        int id = activity.getResources().getIdentifier("address_data", "raw", activity.getPackageName());
        try (BufferedReader in = new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(id), StandardCharsets.UTF_8))) {
            AddressEntity province = null, city = null;
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+", 2);
                if (f.length < 2 || line.startsWith("#")) continue;
                AddressEntity area = new AddressEntity(f[0], f[1]);
                if (f[0].endsWith("0000")) provinces.add(province = area);
                else if (f[0].endsWith("00")) province.getChildren().add(city = area);
                else city.getChildren().add(area);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        provinceWheel = addWheel();
        cityWheel = addWheel();
        countyWheel = addWheel();
        provinceWheel.setItems(provinces);
        provinceWheel.setOnChange(this::fillCities);
        cityWheel.setOnChange(this::fillCounties);
        fillCities();
    }

    /** 0: province, city, county; 1: province, city. */
    public void setAddressMode(int mode) { countyWheel.setVisibility(mode == 1 ? View.GONE : View.VISIBLE); }

    public void setOnAddressPickedListener(OnAddressPickedListener listener) { this.listener = listener; }

    private static AddressEntity pick(List<AddressEntity> list, Wheel wheel) {
        return list == null || wheel.getValue() >= list.size() ? null : list.get(wheel.getValue());
    }

    private List<AddressEntity> children(AddressEntity area) { return area == null ? null : area.getChildren(); }

    private void fillCities() {
        cityWheel.setItems(children(pick(provinces, provinceWheel)));
        fillCounties();
    }

    private void fillCounties() {
        countyWheel.setItems(children(pick(children(pick(provinces, provinceWheel)), cityWheel)));
    }

    @Override protected void onOk() {
        AddressEntity province = pick(provinces, provinceWheel), city = pick(children(province), cityWheel);
        AddressEntity county = countyWheel.getVisibility() == View.GONE ? null : pick(children(city), countyWheel);
        if (listener != null && city != null) listener.onAddressPicked(province, city, county);
    }
}
