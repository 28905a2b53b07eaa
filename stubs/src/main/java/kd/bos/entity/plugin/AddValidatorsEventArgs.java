// Stand-in for the host platform's onAddValidators event (kd.bos.entity.plugin): the validators the plug-ins add.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.AbstractValidator;

public class AddValidatorsEventArgs {
    private final List<AbstractValidator> validators = new ArrayList<>();

    public List<AbstractValidator> getValidators() { return validators; }
}
