package com.alridor.DangdutTarlingCirebonan;
