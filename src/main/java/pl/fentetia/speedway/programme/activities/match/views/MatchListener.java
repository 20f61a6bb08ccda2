/*
 * Turns taps on the match screen into changes to the shared Match and its heats, then calls the
 * activity's refresh so the views redraw. Rider choices go through the one OptionsPanel found by
 * R.id.match_panel: each handler clears it, sets a title, adds options with integer codes,
 * installs a listener that decodes the chosen code, and shows it. Heat times are edited in a
 * Dialog with two NumberPickers. onReorder turns a finishing order into points and bonuses, and
 * the per-rider menu calls it again once every rider in the heat has a result.
 */
package pl.fentetia.speedway.programme.activities.match.views;

import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.fentetia.speedway.programme.R;
import pl.fentetia.speedway.programme.activities.edit.EditActivity;
import pl.fentetia.speedway.programme.activities.match.MatchActivity;
import pl.fentetia.speedway.programme.entities.Heat;
import pl.fentetia.speedway.programme.entities.HeatRider;
import pl.fentetia.speedway.programme.entities.HeatRiderResult;
import pl.fentetia.speedway.programme.entities.Helmet;
import pl.fentetia.speedway.programme.entities.League;
import pl.fentetia.speedway.programme.entities.Match;
import pl.fentetia.speedway.programme.entities.Rider;
import pl.fentetia.speedway.programme.entities.Team;
import pl.fentetia.speedway.programme.views.Dialog;
import pl.fentetia.speedway.programme.views.OptionsPanel;

public class MatchListener implements MatchListenerIface {

    /**
     * Changed in place by every handler; the change only becomes visible after activity.refresh.
     */
    private Match match;
    /**
     * Supplies the shared panel, strings and dialog context, and is refreshed after each change.
     */
    private MatchActivity activity;

    public MatchListener(Match match, MatchActivity activity) {
        this.match = match;
        this.activity = activity;
    }

    /**
     * Offers the team's riders from getRiders(false) plus any rider in that team's match squad
     * with a positive id that the list lacks. Each option's code is its index in riders, so the
     * listener maps a choice straight back to a Rider; the edit entry uses -1 and opens
     * EditActivity instead.
     */
    @Override
    public void onSetRiderClicked(final int riderNr) {
        final OptionsPanel op = this.activity.findViewById(R.id.match_panel);
        Integer teamNr = this.match.getRiderTeam(riderNr);
        Team team = this.match.getTeam(teamNr);
        final List<Rider> riders = team.getRiders(false);
        final List<Integer> ridersId = new ArrayList<>();
        for (Rider rider : riders) {
            ridersId.add(rider.getId());
        }
        // ridersId is kept in step with riders so a squad rider is added at most once; ids of zero
        // or less are skipped.
        for (Map.Entry<Integer, Rider> r : this.match.getTeamRiders(teamNr).entrySet()) {
            if (r.getValue().getId() > 0 && !ridersId.contains(r.getValue().getId())) {
                riders.add(r.getValue());
                ridersId.add(r.getValue().getId());
            }
        }
        op.clear();
        op.setTitle(this.activity.getString(R.string.match_setrider_dialog_title));
        for (int i = 0; i < riders.size(); i++) {
            op.addOptionElement(riders.get(i).getDisplayedName(), i);
        }
        // Hidden teams get no edit entry, so -1 can only arrive for visible teams.
        if (!team.isHidden()) {
            op.addOptionElement(
                    this.activity.getString(R.string.match_setrider_dialog_edit), -1
            );
        }

        op.setOptionsPanelListener(new OptionsPanel.OptionsPanelListener() {
            @Override
            public void onItemClicked(int option) {
                if (option < 0) {
                    MatchListener.this.activity.startActivity(new Intent(MatchListener.this.activity, EditActivity.class));
                } else {
                    MatchListener.this.match.changeSquad(riderNr, riders.get(option));
                    MatchListener.this.activity.refresh();
                }
            }
        });
        op.showPanel();
    }

    @Override
    public void onScheduleChange() {
        this.match.changeSchedule();
        this.activity.refresh();
    }

    @Override
    public void onHeatClear(Heat heat) {
        this.match.resetHeat(heat.getNumber());
        this.activity.refresh();
    }

    @Override
    public void onHeatSetTimeClicked(final Heat heat) {
        final Dialog dialog = new Dialog(this.activity);
        LinearLayout dialogLayout = new LinearLayout(this.activity);
        LayoutInflater.from(this.activity).inflate(R.layout.match_set_time_view, dialogLayout);
        final NumberPicker secsPicker = dialogLayout.findViewById(R.id.match_set_time_seconds_picker);
        final NumberPicker milisPicker = dialogLayout.findViewById(R.id.match_set_time_milis_picker);
        // Both pickers allow 0 to 99, so the largest time that can be entered is 99.99 seconds.
        secsPicker.setMinValue(0);
        secsPicker.setMaxValue(99);
        milisPicker.setMinValue(0);
        milisPicker.setMaxValue(99);
        // Splits the stored time across the pickers. For example, 65.437 gives 65 seconds and
        // round(6543.7) % 100 = 44 hundredths.
        secsPicker.setValue((int) Math.floor(heat.getTime()));
        milisPicker.setValue((int) (Math.round(heat.getTime() * 100) % 100));
        dialog.setTitle(this.activity.getString(R.string.match_heat_set_time_dialog_header));
        dialog.setMessage("");
        dialog.appendView(dialogLayout);
        dialog.setNegativeButton(
                this.activity.getString(R.string.edit_dialog_cancel),
                new Dialog.DialogButtonListener() {
                    @Override
                    public void onDialogButtonClicked() {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(
                this.activity.getString(R.string.edit_dialog_ok),
                new Dialog.DialogButtonListener() {
                    @Override
                    public void onDialogButtonClicked() {
                        // Moving focus between the pickers before reading them ends any typing in
                        // progress, so getValue sees the entered digits.
                        secsPicker.requestFocus();
                        milisPicker.requestFocus();
                        dialog.dismiss();
                        // For example, 65 and 44 give 65 + 0.44 = 65.44.
                        heat.setTime(secsPicker.getValue() + milisPicker.getValue() / 100.0);
                        MatchListener.this.activity.refresh();
                    }
                });
        dialog.show();
    }

    /**
     * riderOrder lists helmets from first place to last and needs at least four entries, because
     * the bonus pass reads indices 0 to 3.
     */
    @Override
    public void onReorder(Heat heat, List<Helmet> riderOrder) {
        // False if any helmet's heat rider has no final rider; the whole heat is then cleared
        // instead of scored.
        boolean hasFinalRiders = true;
        for (int i = riderOrder.size() - 1; i >= 0; i--) {
            if (heat.getHeatRiderByHelmet(riderOrder.get(i)).getFinalRider() == null) {
                hasFinalRiders = false;
            }
        }
        // Scanning from last place upward, this turns true at the first rider with no result, no
        // result value, or a result whose isHeatFinished is true, and stays true; that rider and
        // everyone ahead of it get points from their place, while riders behind it keep what they
        // had.
        boolean hasResults = false;
        for (int i = riderOrder.size() - 1; i >= 0; i--) {
            HeatRider hr = heat.getHeatRiderByHelmet(riderOrder.get(i));
            // Read before the result is replaced, so the joker flag survives both branches.
            boolean newJoker = hr.getFinalResult() != null && hr.getFinalResult().isJoker();
            if (hr.getFinalResult() == null || hr.getFinalResult().getResult() == null || hr.getFinalResult().isHeatFinished()) {
                hasResults = true;
            }
            // Clearing keeps a joker: it gets a result with no value that only carries the flag.
            if (!hasFinalRiders) {
                if (!newJoker) {
                    hr.setResult(null);
                } else {
                    HeatRiderResult hrr = new HeatRiderResult(null);
                    hrr.setJoker(true);
                    hr.setResult(hrr);
                }
            } else if (hasResults && hr.getFinalRider() != null) {
                HeatRiderResult hrr;
                // Points follow the index: first 3, second 2, third 1, any later place 0.
                switch (i) {
                    case 0:
                        hrr = new HeatRiderResult(HeatRiderResult.Result.THREE);
                        break;
                    case 1:
                        hrr = new HeatRiderResult(HeatRiderResult.Result.TWO);
                        break;
                    case 2:
                        hrr = new HeatRiderResult(HeatRiderResult.Result.ONE);
                        break;
                    default:
                        hrr = new HeatRiderResult(HeatRiderResult.Result.ZERO);
                        break;
                }
                hrr.setJoker(newJoker);
                hr.setResult(hrr);
            }
        }

        // The middle rider of each window i-1, i, i+1 (i = 1 and 2) gets a bonus when all three
        // have result values, the rider behind reports isHeatFinished, and it shares a team with
        // the rider ahead but not with the one behind. Example: teams A, A, B, B give second place
        // the bonus at i = 1; at i = 2 places two and three differ, so nothing.
        for (int i = 1; i <= 2; i++) {
            HeatRider hr1 = heat.getHeatRiderByHelmet(riderOrder.get(i));
            HeatRider hr2 = heat.getHeatRiderByHelmet(riderOrder.get(i + 1));
            HeatRider hr0 = heat.getHeatRiderByHelmet(riderOrder.get(i - 1));
            if (hr1.getFinalResult() != null && hr1.getFinalResult().getResult() != null &&
                    hr2.getFinalResult() != null && hr2.getFinalResult().getResult() != null &&
                    hr0.getFinalResult() != null && hr0.getFinalResult().getResult() != null &&
                    hr2.getFinalResult().isHeatFinished() &&
                    (match.getRiderTeam(hr1.getFinalNumber())).equals(match.getRiderTeam(hr0.getFinalNumber())) &&
                    !(match.getRiderTeam(hr1.getFinalNumber())).equals(match.getRiderTeam(hr2.getFinalNumber()))) {
                // This pass only sets bonuses and never clears one.
                hr1.getFinalResult().setBonus(true);
            }
        }


        this.activity.refresh();
    }

    /**
     * An empty slot skips the menu and goes straight to picking a rider. Otherwise option codes
     * are decoded by the switch below: 1 clear, 12 change, 13 undo change, 21 to 24 fixed results,
     * 31 and 32 the joker or tactical toggle.
     */
    @Override
    public void onHeatRiderOptionsClicked(final Heat heat, final HeatRider hrider) {
        final OptionsPanel op = this.activity.findViewById(R.id.match_panel);
        final Rider rider = hrider.getFinalRider();
        if (rider != null) {
            op.clear();
            op.setTitle(rider.getDisplayedName());
            op.addOptionElement(this.activity.getString(R.string.match_heat_rider_options_clear), 1);
            // A change is offered while the rider has none, or again after a TAPE result when the
            // league has CHANGE_EXCLUDED.
            if ((hrider.getChangesCount() == 0) ||
                    ((this.match.getProperty(League.LeagueProperty.CHANGE_EXCLUDED) != null) &&
                            (hrider.getFinalResult() != null) && (hrider.getFinalResult().getResult() != null) &&
                            (hrider.getFinalResult().getResult().equals(HeatRiderResult.Result.TAPE)))) {
                op.addOptionElement(this.activity.getString(R.string.match_heat_rider_options_change), 12);
            }
            if (hrider.getChangesCount() > 0) {
                op.addOptionElement(this.activity.getString(R.string.match_heat_rider_options_clear_change), 13);
            }
            op.addOptionElement(this.activity.getString(R.string.match_heat_rider_options_exclusion), 21);
            op.addOptionElement(this.activity.getString(R.string.match_heat_rider_options_fall), 22);
            op.addOptionElement(this.activity.getString(R.string.match_heat_rider_options_defect), 23);
            op.addOptionElement(this.activity.getString(R.string.match_heat_rider_options_tape), 24);
            if (this.match.getProperty(League.LeagueProperty.JOKER) != null) {
                if ((hrider.getFinalResult() != null) && (hrider.getFinalResult().isJoker())) {
                    op.addOptionElement(this.activity.getString(R.string.match_heat_rider_options_clear_joker), 32);
                } else {
                    op.addOptionElement(this.activity.getString(R.string.match_heat_rider_options_joker), 31);
                }
            }
            // Joker and tactical entries share codes 31 and 32 and both test isJoker, so either
            // one toggles the same flag.
            if (this.match.getProperty(League.LeagueProperty.TACTICAL_RIDER) != null) {
                if ((hrider.getFinalResult() != null) && (hrider.getFinalResult().isJoker())) {
                    op.addOptionElement(this.activity.getString(R.string.match_heat_rider_options_clear_tactical), 32);
                } else {
                    op.addOptionElement(this.activity.getString(R.string.match_heat_rider_options_tactical), 31);
                }
            }
            op.setOptionsPanelListener(new OptionsPanel.OptionsPanelListener() {
                @Override
                public void onItemClicked(int option) {
                    // Set only by choices that write or clear a result, so change, undo and
                    // toggles never trigger rescoring.
                    boolean orderOnFinish = false;
                    switch (option) {
                        case 1:
                            MatchListener.this.match.resetHeatRider(heat.getNumber(), hrider);
                            orderOnFinish = true;
                            break; //clear rider
                        case 12:
                            MatchListener.this.onChange(heat, hrider);
                            break; //change
                        case 13:
                            hrider.undoChange();
                            break; //clear change
                        case 21:
                            hrider.setResult(new HeatRiderResult(HeatRiderResult.Result.EXCLUSION));
                            orderOnFinish = true;
                            break; //exclusion
                        case 22:
                            hrider.setResult(new HeatRiderResult(HeatRiderResult.Result.FALL));
                            orderOnFinish = true;
                            break; //fall
                        case 23:
                            hrider.setResult(new HeatRiderResult(HeatRiderResult.Result.DEFECT));
                            orderOnFinish = true;
                            break; //defect
                        case 24:
                            hrider.setResult(new HeatRiderResult(HeatRiderResult.Result.TAPE));
                            orderOnFinish = true;
                            break; //tape
                        case 31:
                        case 32:
                            // With no result yet, a value-less result is created just to carry the
                            // joker flag; otherwise the existing flag is flipped.
                            if (hrider.getFinalResult()== null) {
                                HeatRiderResult res = new HeatRiderResult(null);
                                res.setJoker(true);
                                hrider.setResult(res);
                            } else {
                                hrider.getFinalResult().setJoker(!hrider.getFinalResult().isJoker());
                            }
                            break; //joker, tactical
                    }
                    MatchListener.this.activity.refresh();
                    if (orderOnFinish) {
                        int ridersFinished = 0;
                        for (HeatRider hr : heat.getRiders()) {
                            if (hr.getFinalResult() != null && hr.getFinalResult().getResult() != null) {
                                ridersFinished++;
                            }
                        }
                        // Rescores once every rider has a result value; for a clear, one missing
                        // value is allowed, so with four riders three finished is enough (3 + 1 ==
                        // 4).
                        if (ridersFinished == heat.getRiders().size() || (option == 1 && ridersFinished + 1 == heat.getRiders().size())) {
                            MatchListener.this.onReorder(heat, heat.getSortedHelmets());
                        }
                    }

                }
            });
            op.showPanel();
        } else {
            // An empty slot has nothing to clear or score, so only a rider can be picked.
            this.onChange(heat, hrider);
        }
    }

    /**
     * Lists the slot team's riders not already in this heat, using each rider's number as the
     * option code so the listener can look the Rider up in the same map.
     */
    private void onChange(final Heat heat, final HeatRider hrider) {
        final OptionsPanel op = this.activity.findViewById(R.id.match_panel);
        final Map<Integer, Rider> riders = this.match.getTeamRiders(hrider.getTeamNr());
        op.clear();
        op.setTitle(this.activity.getString(R.string.match_heat_set_rider_title));
        for (Map.Entry<Integer, Rider> rider : riders.entrySet()) {
            if (heat.getHeatRiderByNumber(rider.getKey()) == null) {
                op.addOptionElement(rider.getValue().getDisplayedName(), rider.getKey());
            }
        }
        op.setOptionsPanelListener(new OptionsPanel.OptionsPanelListener() {
            @Override
            public void onItemClicked(int option) {
                // An empty slot gets its first rider through setRider; a filled slot is
                // substituted through changeRider, told whether the league has CHANGE_EXCLUDED.
                if (hrider.getFinalRider() == null) {
                    hrider.setRider(option, riders.get(option));
                } else {
                    hrider.changeRider(option, riders.get(option), MatchListener.this.match.getProperty(League.LeagueProperty.CHANGE_EXCLUDED) != null);
                }
                MatchListener.this.activity.refresh();
            }
        });
        op.showPanel();
    }


}
