package cn.quatarex.library.Widget.pickerview.model;

/**
 * An entry of an {@link cn.quatarex.library.Widget.pickerview.OptionsPicker} column that names
 * itself; other entries are shown with toString().
 */
public interface IPickerViewData {
    String getName();
}
