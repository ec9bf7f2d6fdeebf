/*
 * Holds a province name and its cities, each city having a name and a list of district names, for
 * a picker view that shows getName; there are no setters here.
 */
package cn.quatarex.gdog.Model.Profile;

import java.util.List;

import cn.quatarex.library.Widget.pickerview.model.IPickerViewData;

public class Province implements IPickerViewData {

    private String name;

    public List<City> getCities() {
        return cities;
    }

    private List<City> cities;
    @Override
    public String getName() {
        return name;
    }
    public static class City {

        private String name;
        private List<String> districts;

        public String getName() {
            return name;
        }

        public List<String> getDistricts() {
            return districts;
        }
    }

}
