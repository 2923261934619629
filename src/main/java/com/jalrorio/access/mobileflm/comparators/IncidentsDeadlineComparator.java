/*
 * Orders incidents by deadline, earliest first, and compares times only to whole seconds. An
 * incident without a deadline sorts before any incident that has one, and two incidents without
 * deadlines compare equal.
 */
package com.jalrorio.access.mobileflm.comparators;

import com.jalrorio.access.mobileflm.entities.IncidentRestEntity;

import java.util.Comparator;

public class IncidentsDeadlineComparator implements Comparator<IncidentRestEntity> {
    @Override
    public int compare(IncidentRestEntity a, IncidentRestEntity b) {
        if (a.getDeadLine() != null && b.getDeadLine() != null) {
            // The millisecond difference is divided down to seconds before the int cast. For
            // example, 5000 ms against 2500 ms gives 2, which is positive; two deadlines less than
            // 1000 ms apart give 0 and count as equal.
            return (int) ((a.getDeadLine().getTime()
                    - b.getDeadLine().getTime()) / 1000);
        } else if (a.getDeadLine() != null) {
            return 1;
        } else if (b.getDeadLine() != null) {
            return -1;
        } else {
            return 0;
        }
    }
}
